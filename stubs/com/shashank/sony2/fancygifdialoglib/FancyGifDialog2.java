package com.shashank.sony2.fancygifdialoglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

/**
 * Stand-in for the fancy GIF dialog library: a plain dialog with the image, the title, the
 * message, an Ok button and, only when its text is set, a Skip button. Each button dismisses the
 * dialog and calls its listener.
 */
public class FancyGifDialog2 {

    public static class Builder {

        private final Activity activity;
        private String title, message, positiveBtnText, negativeBtnText;
        private int gifResource;
        private boolean cancellable = true;
        private FancyGifDialogListener2 positiveListener, negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener2 listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener2 listener) {
            negativeListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public AlertDialog build() {
            ImageView image = new ImageView(activity);
            // The GIF resource goes on a plain ImageView, which shows it as a still image; the
            // fancy GIF dialog library's own dialog plays the GIF as an animation.
            image.setImageResource(gifResource);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(image)
                    .setCancelable(cancellable)
                    .setPositiveButton(positiveBtnText, clickCalls(positiveListener));
            if (negativeBtnText != null) {
                builder.setNegativeButton(negativeBtnText, clickCalls(negativeListener));
            }
            return builder.show();
        }

        private static DialogInterface.OnClickListener clickCalls(final FancyGifDialogListener2 listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.OnClick();
                    }
                }
            };
        }
    }
}
