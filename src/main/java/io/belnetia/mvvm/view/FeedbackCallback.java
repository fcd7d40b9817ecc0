/*
 * Sends the result of a feedback submission back to the feedback screen. Both results run their UI
 * work through runOnUiThread, so the callback may arrive on any thread.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.crypto.XorDecoder;

import io.belnetia.mvvm.viewmodel.FeedbackViewModel;

class FeedbackCallback implements FeedbackViewModel.FeedbackCallback {

    final FeedbackView feedbackView;
    final Context context;
    final View button;

    FeedbackCallback(FeedbackView fv, Context ctx, View btn) {
        feedbackView = fv;
        context = ctx;
        button = btn;
    }

    @Override
    public void onFailure() {
        feedbackView.runOnUiThread(() -> {
            Toast.makeText(context, XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_LONG).show();
            // Enabling the button again lets the user resend the text, which is left as typed.
            button.setEnabled(true);
        });
    }

    @Override
    public void onSuccess() {
        feedbackView.runOnUiThread(() -> {
            // Only success clears the entered text; both results enable the button.
            feedbackView.contentEdit.setText("");
            Toast.makeText(context, XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_LONG).show();
            button.setEnabled(true);
        });
    }
}
