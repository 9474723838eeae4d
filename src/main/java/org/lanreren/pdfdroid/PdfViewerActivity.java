package org.lanreren.pdfdroid;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.r;

/**
 * The PDF viewer: a BaseViewerActivity over a PDF document model.
 */
public class PdfViewerActivity extends BaseViewerActivity {
    @Override
    protected r createDocModel() {
        return new r();
    }
}
