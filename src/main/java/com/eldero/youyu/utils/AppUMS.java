/*
 * Lazily created process-wide singleton, built with double-checked locking, carrying one
 * editSuccess flag that is false until set through the setter.
 */
package com.eldero.youyu.utils;

public class AppUMS {

    private static AppUMS mInstance = null;
    public Boolean isEditSuccess= false;

    public static AppUMS getInstance(){
        if (mInstance == null) { //instance是class的一个static属性
            synchronized (AppUMS.class) {
                if (mInstance == null) {
                    mInstance = new AppUMS();
                }
            }
        }
        return mInstance;
    }

    private AppUMS() {}



    public Boolean getEditSuccess() {
        return isEditSuccess;
    }

    public void setEditSuccess(Boolean editSuccess) {
        isEditSuccess = editSuccess;
    }



}
