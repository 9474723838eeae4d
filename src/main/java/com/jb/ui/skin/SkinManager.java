/*
 * Static registry of installed skins, plus lookups that read colors and images from the active
 * one. loadSkins rebuilds skinList from a built-in default and each installed package whose name
 * starts with the skin prefix and ends in a number. It then restores currentSkinIndex from
 * currentSkinId and calls applyColors. All lookups share one lazily loaded Resources cache,
 * skinResources, which is filled only when null; whoever changes currentSkinId must null it, or
 * lookups keep reading the previous package. When a skin package cannot be loaded, each lookup
 * falls back to the app's own resource.
 */
package com.jb.ui.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SkinManager {
    /**
     * Position of the active skin in skinList; loadSkins puts the built-in default at 0.
     */
    public static int currentSkinIndex = 0;
    
    /**
     * Holds SkinInfo objects. After initSkinViews, SkinSetPage keeps this same list object, so
     * clearing or refilling it here changes what the grid shows on its next refresh.
     */
    public static ArrayList skinList = new ArrayList(); //皮肤列表
    
    /**
     * 自定义皮肤资源
     */
    public static Resources skinResources = null;
    
    /**
     * Kept across loadSkins when a scanned skin has the same id; otherwise loadSkins resets it to
     * 0.
     */
    public static int currentSkinId = 0;                 //   当前皮肤的id
    
    private static SkinManager instance ;
    
    /**
     * Creates the instance on first call; it carries no state, since every member is static.
     */
    public static SkinManager getInstance() {
        if(instance==null) {
            instance = new SkinManager();
        }
        return instance;
    }
    
    /**
     * Rebuilds skinList in place with the default added first, so index 0 is the default. As a
     * side effect it resets the selection index and reapplies colors.
     */
    public static void loadSkins(Context context) {
        skinList.clear();
        SkinInfo si;            //皮肤对象信息
        SkinInfo defaultSkin;   //默认皮肤
        PackageInfo pi;         //软件安装包对象信息
        
        defaultSkin = new SkinInfo();           //添加默认皮肤
        defaultSkin.setPackageName("com.jb.gobook");
        defaultSkin.setName(context.getString(R.string.def_skin));
        // The cast requires skin_thumbnail to be a bitmap resource.
        defaultSkin.setThumbnail(((BitmapDrawable) context.getResources().getDrawable(R.drawable.skin_thumbnail)).getBitmap());
        defaultSkin.setVersion("1.00");
        defaultSkin.setVersionCode(0);
        defaultSkin.setSkinId(0);
        
        skinList.add(defaultSkin);
        
        PackageManager pm = context.getPackageManager();                        //得到软件包管理器
        List packs = pm.getInstalledPackages(0);                 //得到软件包列表
        // With no packages reported, the method returns here, before it restores currentSkinIndex
        // and calls applyColors.
        if(packs.size()==0) {
            return;
        }
        Iterator packInfo = packs.iterator();
        while(packInfo.hasNext()) {
            pi = (PackageInfo) packInfo.next();
            // A prefix match alone is not enough; the rest of the name must also parse as an
            // integer below.
            if(pi.packageName.startsWith("com.jb.gobook.skin.apk")) {            //取得皮肤信息
                // Cleared for each package so the thumbnail lookup below loads this package's
                // resources rather than the previous one's.
                skinResources = null;
                si = new SkinInfo();
                int curSkinId=-1;
                try {
                    // The prefix is 22 characters long, so the remainder is the id: the prefix
                    // followed by 7 yields 7. An empty or non-numeric remainder throws, leaves -1
                    // and skips the package.
                    curSkinId=Integer.parseInt(pi.packageName.substring(22));//com.jb.gobook.skin.apk
                    
                }catch(Exception e) {
                    e.printStackTrace();
                }
                if(curSkinId != -1) {
                si.setSkinId(curSkinId);
                si.setPackageName(pi.packageName);
                // The display name is the package's application label.
                si.setName(pi.applicationInfo.loadLabel(pm).toString());
                si.setThumbnail(loadBitmapDrawable(context,pi.packageName,"skin_thumbnail",R.drawable.skin_thumbnail).getBitmap());
                si.setVersion(pi.versionName);
                si.setVersionCode(pi.versionCode);
                skinList.add(si);
                }
            }
        }
        // Nulled again so the cache does not stay on the last scanned package; applyColors then
        // loads the current skin's package.
        skinResources = null;
        currentSkinIndex = 0;
        // Finds the selection by id, and with no break the last match wins. Example: the default,
        // skin 3 and skin 7, scanned in that order with currentSkinId 7, give index 2.
        for(int i=0;i<skinList.size();i++) {
            SkinInfo temp = (SkinInfo) skinList.get(i);
            if(currentSkinId == temp.getSkinId()) {
                currentSkinIndex = i;
            }
        }
        // Index 0 is either the default or no match; in both cases the id becomes 0, so no removed
        // package is looked up later.
        if(currentSkinIndex==0) {
            currentSkinId = 0;
        }
        SkinManager.applyColors(context);
    }

    /**
     * Overwrites all SkinColors fields, each from the named color in the current skin or from the
     * app's own color id. The cache is nulled first so the lookups load the package for the
     * present currentSkinId; call this after that id changes. Each name string must match a color
     * resource name inside the skin packages.
     */
    public static void applyColors(Context context) {
        skinResources = null;
        SkinColors.descriptionTextBgColor = getSkinColor(context,"DescriptionPage_text_bg_Color",R.color.DescriptionPage_text_bg_Color);

        SkinColors.bookNameTextColor = getSkinColor(context,"styleGrid_bookName_txt_color",R.color.styleGrid_bookName_txt_color);
        SkinColors.netBookNameTextColor = getSkinColor(context,"styleGrid_bookName_net_txt_color",R.color.styleGrid_bookName_net_txt_color);
        SkinColors.netProBgTextColor = getSkinColor(context,"styleGrid_bookName_net_pro_bg_txt_color",R.color.styleGrid_bookName_net_pro_bg_txt_color);
        SkinColors.netProTextColor = getSkinColor(context,"styleGrid_bookName_net_pro_txt_color",R.color.styleGrid_bookName_net_pro_txt_color);
        SkinColors.pageNumTextColor = getSkinColor(context,"styleGrid_pageNum_txt_color",R.color.styleGrid_pageNum_txt_color);
        
        SkinColors.groupListBgColor = getSkinColor(context,"groupListView_bg_color",R.color.groupListView_bg_color);
        
        SkinColors.searchHintTextColor = getSkinColor(context,"pageSearch_hintText_txt_color",R.color.pageSearch_hintText_txt_color);
        SkinColors.searchTextColor = getSkinColor(context,"pageSearch_searchText_txt_color",R.color.pageSearch_searchText_txt_color);

        SkinColors.bookListBookNameTextColor = getSkinColor(context,"bookListView_bookName_txt_color",R.color.bookListView_bookName_txt_color);
        SkinColors.bookListReadProgTextColor = getSkinColor(context,"bookListView_readProg_txt_color",R.color.bookListView_readProg_txt_color);
        SkinColors.bookListBookTimeTextColor = getSkinColor(context,"bookListView_bookTime_txt_color",R.color.bookListView_bookTime_txt_color);
        SkinColors.bookListLetterspaceTextColor = getSkinColor(context,"bookListView_letterspace_txt_color",R.color.bookListView_letterspace_txt_color);

        SkinColors.groupListFileNameTextColor = getSkinColor(context,"groupListView_fileName_txt_color",R.color.groupListView_fileName_txt_color);
        SkinColors.groupListBubbleTextColor = getSkinColor(context,"groupListView_bubble_txt_color",R.color.groupListView_bubble_txt_color);
        
        SkinColors.pageImportTitleTextColor = getSkinColor(context,"pageImport_title_txt_color",R.color.pageImport_title_txt_color);
        SkinColors.pageImportButton00TextColor = getSkinColor(context,"pageImport_button00_txt_color",R.color.pageImport_button00_txt_color);
        SkinColors.pageImportAutoScanTextColor = getSkinColor(context,"pageImport_autoScan_txt_color",R.color.pageImport_autoScan_txt_color);
        SkinColors.pageImportBottomBtnTextColor = getSkinColor(context,"pageImport_bottomBtn_txt_color",R.color.pageImport_bottomBtn_txt_color);

        SkinColors.dirListTextView01TextColor = getSkinColor(context,"dirList_textView01_txt_color",R.color.dirList_textView01_txt_color);
        SkinColors.dirListTextView02TextColor = getSkinColor(context,"dirList_textView02_txt_color",R.color.dirList_textView02_txt_color);
        SkinColors.dirListTextView03TextColor = getSkinColor(context,"dirList_textView03_txt_color",R.color.dirList_textView03_txt_color);
        
        SkinColors.menuReadTextColor = getSkinColor(context,"menu_read_txt_color",R.color.menu_read_txt_color);
        SkinColors.menuReadBlmarkTextColor = getSkinColor(context,"menu_read_blmark_txt_color",R.color.menu_read_blmark_txt_color);
        SkinColors.menuReadTopTextColor = getSkinColor(context,"menu_read_top_txt_color",R.color.menu_read_top_txt_color);

        SkinColors.helpTabBtnTextColor = getSkinColor(context,"helpTabPage_tabBtn_txt_color",R.color.helpTabPage_tabBtn_txt_color);
        SkinColors.helpTabSubTitleTextColor = getSkinColor(context,"helpTabPage_subTitle_txt_color",R.color.helpTabPage_subTitle_txt_color);
        SkinColors.helpTabContentTextColor = getSkinColor(context,"helpTabPage_content_txt_color",R.color.helpTabPage_content_txt_color);
        SkinColors.helpTabSoftInfoTextColor = getSkinColor(context,"helpTabPage_softInfo_txt_color",R.color.helpTabPage_softInfo_txt_color);
        SkinColors.helpTabTeamInfoTextColor = getSkinColor(context,"helpTabPage_teamInfo_txt_color",R.color.helpTabPage_teamInfo_txt_color);
        SkinColors.tabPageTabTextColor = getSkinColor(context,"tabPage_tab_txt_color",R.color.tabPage_tab_txt_color);

        SkinColors.catalogChapterNameTextColor = getSkinColor(context,"catalogList_chapterName_txt_color",R.color.catalogList_chapterName_txt_color);
        SkinColors.catalogChapterNameCurTextColor = getSkinColor(context,"catalogList_chapterNameCur_txt_color",R.color.catalogList_chapterNameCur_txt_color);

        SkinColors.bookmarkNameTextColor = getSkinColor(context,"bookmarkList_name_txt_color",R.color.bookmarkList_name_txt_color);
        SkinColors.bookmarkProgTextColor = getSkinColor(context,"bookmarkList_prog_txt_color",R.color.bookmarkList_prog_txt_color);
        SkinColors.bookmarkTimeTextColor = getSkinColor(context,"bookmarkList_time_txt_color",R.color.bookmarkList_time_txt_color);
        
        SkinColors.remarkTextTextColor = getSkinColor(context,"remarkList_text_txt_color",R.color.remarkList_text_txt_color);
        SkinColors.remarkLabelTextColor = getSkinColor(context,"remarkList_label_txt_color",R.color.remarkList_label_txt_color);
        SkinColors.remarkTimeTextColor = getSkinColor(context,"remarkList_time_txt_color",R.color.remarkList_time_txt_color);
        SkinColors.remarkTextSelTextColor = getSkinColor(context,"remarkList_text_sel_txt_color",R.color.remarkList_text_sel_txt_color);

        SkinColors.pinyinNavTextColor = getSkinColor(context,"pinyin_nav_txt_color",R.color.pinyin_nav_txt_color);

        SkinColors.tipTitleViewTextColor = getSkinColor(context,"tip_titleView_txt_color",R.color.tip_titleView_txt_color);
        
        SkinColors.skinpageSkinNameColor = getSkinColor(context,"skinpage_skin_name_color",R.color.skinpage_skin_name_color);
        SkinColors.themeNameTextColor = getSkinColor(context,"themeset_themeName_txt_color",R.color.themeset_themeName_txt_color);

        SkinColors.systemsetPreviewTextColor = getSkinColor(context,"systemsetR_preview_txt_color",R.color.systemsetR_preview_txt_color);
        SkinColors.systemsetSubTitleTextColor = getSkinColor(context,"systemsetR_subTitle_txt_color",R.color.systemsetR_subTitle_txt_color);
        SkinColors.systemsetSubTitle2TextColor = getSkinColor(context,"systemsetR_subTitle2_txt_color",R.color.systemsetR_subTitle2_txt_color);
        SkinColors.systemsetOptionTextColor = getSkinColor(context,"systemsetR_option_txt_color",R.color.systemsetR_option_txt_color);
    }
    
    /**
     * getSkinDrawable, getDrawable and getPlainDrawable do the same lookup. The package name is
     * the prefix plus currentSkinId, so id 7 gives the prefix followed by 7, and id 0 returns the
     * app's defId directly. A skin missing the image also yields defId.
     */
    public static Drawable getSkinDrawable(Context context, String defName, int defId) {
        return getDrawableWithFallback(context,"com.jb.gobook.skin.apk" + currentSkinId,defName,defId);
    }
    
    public static Drawable getDrawable(Context context, String defName, int defId) {
        return getDrawableWithFallback(context,"com.jb.gobook.skin.apk" + currentSkinId,defName,defId);
    }
    
    /**
     * Unlike the others this passes no fallback. With the default skin or an unloadable package it
     * returns title_main, but a loaded skin lacking defName yields null.
     */
    public static Drawable getTitleDrawable(Context context, String defName) {
        return loadDrawable(context, "com.jb.gobook.skin.apk" + currentSkinId,defName,R.drawable.title_main, false);
    }
    
    public static Drawable getPlainDrawable(Context context, String defName, int defId) {
        return getDrawableWithFallback(context,"com.jb.gobook.skin.apk" + currentSkinId,defName,defId);
    }
    
    /**
     * Returns a BitmapDrawable through loadBitmapDrawable; both the skin's image and defId must be
     * bitmap resources, or the cast throws.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String defName, int defId) {
        return loadBitmapDrawable(context,"com.jb.gobook.skin.apk" + SkinManager.currentSkinId,defName,defId);
    }

    /**
     * Looks defName up in the skin package through the shared skinResources cache. The cache is
     * filled only when null, so it must already belong to packageName. Null or the id 0 package
     * returns defId from the app; a package that cannot be loaded is printed and also yields
     * defId.
     */
    private static Drawable loadDrawable(Context context, String packageName,String defName,int defId,boolean fallback) {
        String drawableName = "drawable/" + defName;
        Drawable drawable;
        if(packageName==null||packageName.equals("com.jb.gobook.skin.apk0")) {
            return context.getResources().getDrawable(defId);
        }
        if(skinResources==null) {
            try {
                skinResources = context.getPackageManager().getResourcesForApplication(packageName);
            }catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(skinResources == null) {
            return context.getResources().getDrawable(defId);
        }
        try {
            int id = skinResources.getIdentifier(drawableName, "drawable", packageName);
            // getIdentifier returns 0 when the skin has no such entry; fallback then picks defId
            // or null.
            if (id != 0) {
                drawable = skinResources.getDrawable(id);
                if(drawable==null) {
                    drawable = context.getResources().getDrawable(defId);
                }
            } else {
                if(fallback) drawable = context.getResources().getDrawable(defId);
                else drawable = null;
            }
        }catch(Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Resolves colorName in the current skin through the shared cache. Every failure path ends at
     * the app's colorId color: the default id 0, an unloadable package, a missing name or a failed
     * load. Unlike the drawable lookups, it does not return a failure value.
     */
    private static int getSkinColor(Context context,String colorName,int colorId) {
        int cl;
        // Id 0 is the built-in skin and never touches skinResources.
        if(currentSkinId==0) {
            cl = context.getResources().getColor(colorId);
        } else {
            if(skinResources==null) {
                try {
                    skinResources = context.getPackageManager().getResourcesForApplication("com.jb.gobook.skin.apk" + currentSkinId);
                }catch(PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if(skinResources == null) {
                cl = context.getResources().getColor(colorId);
            } else {
                try {
                    // Looks the name up in the package for currentSkinId, which is the prefix
                    // followed by the id.
                    int id = skinResources.getIdentifier(colorName, "color", "com.jb.gobook.skin.apk" + currentSkinId);
                    if (id != 0) {
                        cl = skinResources.getColor(id);
                    } else {
                        cl = context.getResources().getColor(colorId);
                    }
                }catch(Resources.NotFoundException e) {
                    e.printStackTrace();
                    cl = context.getResources().getColor(colorId);
                }
            }
        }
        return cl;
    }

    /**
     * Shared path of the three fallback drawable getters; it always passes fallback true.
     */
    private static Drawable getDrawableWithFallback(Context context,String packageName,String defName,int defId) {
        return loadDrawable(context,packageName,defName,defId,true);
    }

    /**
     * Bitmap counterpart of loadDrawable with fallback on: a missing skin entry yields defId's
     * bitmap, while an entry that fails to load yields null. loadSkins calls it with each scanned
     * package, which is why the cache is cleared before each of those calls.
     */
    private static BitmapDrawable loadBitmapDrawable(Context context, String packageName, String defName, int defId) {
        String drawableName = "drawable/" + defName;
        BitmapDrawable drawable;
        // Null or the id 0 package both mean the built-in skin, so the cache is not used.
        if(packageName==null||packageName.equals("com.jb.gobook.skin.apk0")) {
            drawable = (BitmapDrawable) context.getResources().getDrawable(defId);
        } else {
            if(skinResources==null) {
                try {
                    skinResources = context.getPackageManager().getResourcesForApplication(packageName);
                }catch(PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if(skinResources==null) {
                drawable = (BitmapDrawable) context.getResources().getDrawable(defId);
            } else {
                try {
                    int id = skinResources.getIdentifier(drawableName,"drawable", packageName);
                    if (id != 0) {
                        // The cast requires the skin's image to be a bitmap.
                        drawable = (BitmapDrawable) skinResources.getDrawable(id);
                        if(drawable==null) {
                            drawable = (BitmapDrawable) context.getResources().getDrawable(defId);
                        }
                    } else {
                        drawable = (BitmapDrawable) context.getResources().getDrawable(defId);
                    }
                }catch(Resources.NotFoundException e) {
                    e.printStackTrace();
                    drawable = null;
                }
            }
        }
        return drawable;
    }
}
