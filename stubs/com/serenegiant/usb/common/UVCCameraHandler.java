package com.serenegiant.usb.common;

/** Stand-in for the UVC camera library's camera handler: only the type that is declared. */
public class UVCCameraHandler {
}
