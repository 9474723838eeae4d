/*
 * Activity subclass whose createDocModel() hook returns a new, unopened DecodeService on every
 * call.
 */
package org.lanreren.pdfdroid;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DecodeService;

/**
 * The PDF viewer: a BaseViewerActivity over a PDF document model.
 */
public class PdfViewerActivity extends BaseViewerActivity {
    @Override
    protected DecodeService createDocModel() {
        return new DecodeService();
    }
}
