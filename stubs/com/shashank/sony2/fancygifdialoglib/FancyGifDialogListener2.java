package com.shashank.sony2.fancygifdialoglib;

/** Stand-in for the fancy GIF dialog library's button listener. */
public interface FancyGifDialogListener2 {

    void OnClick();
}
