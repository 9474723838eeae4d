/*
 * Global, mutable ARGB colors shared by the UI. The initial values apply only until
 * SkinManager.applyColors runs. That call overwrites every field from the active skin package or
 * the app's own color resources, so edits here matter only before the first load.
 */
package com.jb.ui.skin;

public final class SkinColors {
	
    /**
     * 0 is fully transparent; applyColors fills it from DescriptionPage_text_bg_Color.
     */
    public static int descriptionTextBgColor       =0;

    /**
     * applyColors fills these five from the skin's styleGrid_* color entries.
     */
    public static int bookNameTextColor            =0xffededed;
    public static int netBookNameTextColor         =0xff4b5758;
    public static int netProBgTextColor            =0xff5d686f;
    public static int netProTextColor              =0xff1dea6c;
    public static int pageNumTextColor             =0xff5e5d5d;

    /**
     * Both come from the pageSearch_* entries.
     */
    public static int searchHintTextColor          =0xff8e8d91;
    public static int searchTextColor              =0xff8e8d91;
    
    /**
     * Filled from the bookListView_* entries.
     */
    public static int bookListBookNameTextColor    =0xff323333;
    public static int bookListReadProgTextColor    =0xff787979;
    public static int bookListBookTimeTextColor    =0xff787979;
    public static int bookListLetterspaceTextColor =0xff505151;

    /**
     * Filled from the groupListView_* entries.
     */
    public static int groupListFileNameTextColor   =0xff6c7272;
    public static int groupListBubbleTextColor     =0xffffffff;
    public static int groupListBgColor             =0xff4d90a5;
    
    /**
     * Filled from the pageImport_* entries.
     */
    public static int pageImportTitleTextColor     =0xffffffff;
    public static int pageImportButton00TextColor  =0xff5a5a5a;
    public static int pageImportAutoScanTextColor  =0xffe5e5e5;
    public static int pageImportBottomBtnTextColor =0xff5a5a5a;
    
    public static int dirListTextView01TextColor   =0xff5a5a5a;
    public static int dirListTextView02TextColor   =0xff5a5a5a;
    public static int dirListTextView03TextColor   =0xff888889;
    
    /**
     * Filled from the menu_read_* entries.
     */
    public static int menuReadTextColor            =0xff174656;
    public static int menuReadBlmarkTextColor      =0xff174656;
    public static int menuReadTopTextColor         =0xff595b5c;
    
    /**
     * Filled from the helpTabPage_* entries; tabPageTabTextColor comes from tabPage_tab_txt_color.
     */
    public static int helpTabBtnTextColor          =0xffe6eaea;
    public static int helpTabSubTitleTextColor     =0xff2274b9;
    public static int helpTabContentTextColor      =0xff8c8d8d;
    public static int helpTabSoftInfoTextColor     =0xff626262;
    public static int helpTabTeamInfoTextColor     =0xff8c8d8d;
    public static int tabPageTabTextColor          =0xffe6eaea;
    
    public static int catalogChapterNameTextColor      =0xff505151;
    public static int catalogChapterNameCurTextColor   =0xff2274b9;

    public static int bookmarkNameTextColor        =0xff505151;
    public static int bookmarkProgTextColor        =0xff8d8f8f;
    public static int bookmarkTimeTextColor        =0xff8d8f8f;
    
    /**
     * Filled from the remarkList_* entries, the selected-text color included.
     */
    public static int remarkTextTextColor          =0xff2274b9;
    public static int remarkLabelTextColor         =0xff8d8f8f;
    public static int remarkTimeTextColor          =0xff8d8f8f;
    public static int remarkTextSelTextColor       =0xffaee1e9;

    public static int pinyinNavTextColor           =0xff969797;

    public static int tipTitleViewTextColor        =0xffffffff;
    
    /**
     * The skin grid's name labels read this when their rows are drawn, so a change shows after the
     * grid refreshes.
     */
    public static int skinpageSkinNameColor        =0xff667383;
    public static int themeNameTextColor           =0xff667383;

    /**
     * These four come from the systemsetR_* entries.
     */
    public static int systemsetPreviewTextColor    =0xff7b7b7c;    

    public static int systemsetSubTitleTextColor   =0xff4c4c4c;
    public static int systemsetSubTitle2TextColor  =0xff7b7b7c;
    public static int systemsetOptionTextColor     =0xff8c8d8d;

}
