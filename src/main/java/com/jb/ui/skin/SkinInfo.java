/*
 * Data holder for one skin in SkinManager.skinList: loadSkins sets every field, the grid adapter
 * reads the name and thumbnail, and the click listener reads the id. Version, version code and
 * package name have setters but no getters.
 */
package com.jb.ui.skin;

import android.graphics.Bitmap;

/**
 * 皮肤信息类
 * 
 */
public final class SkinInfo {
    private String name;         //皮肤名字
    private Bitmap thumbnail;    //皮肤缩略图
    private String version;      //皮肤版本号
    private int versionCode;     //皮肤版本号码
    /**
     * 0 marks the built-in skin; installed skins take the number after the package prefix.
     */
    private int skinId;          //皮肤ID
    private String packageName;  //包名
    public final int getSkinId() {
        return skinId;
    }
    public final void setSkinId(int skinId) {
        this.skinId = skinId;
    }
    public final void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public final String getName() {
        return name;
    }
    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public final void setName(String name) {
        this.name = name;
    }
    public final Bitmap getThumbnail() {
        return thumbnail;
    }
    public final void setVersion(String version) {
        this.version = version;
    }
    
}
