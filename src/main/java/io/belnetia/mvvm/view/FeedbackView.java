/*
 * Lets the user submit feedback text and an email address from a fragment screen. The submit
 * handler trims the message and rejects it with a toast when it is shorter than 10 or longer than
 * 1024 characters. The email is passed on trimmed and unchecked. Before the view model is called,
 * the button is disabled, and it is handed to the FeedbackCallback with the application context.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;

import io.fusiond.R;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.FeedbackViewModel;

/**
 * Feedback UI.
 */
@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_feedback)
public class FeedbackView extends BaseView<FeedbackViewModel> {

    @ViewId(R.id.et_email)
    private EditText emailEdit;

    @ViewId(R.id.et_content)
    EditText contentEdit;

    @Override
    protected void onInitView() {
        super.onInitView();
        setTitle(XorDecoder.decode(new byte[]{}, ""));

        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, v -> {
            popBackStack(true);
        });


        // Taken once and reused by every submit tap.
        Context context = getActivity().getApplicationContext();

        setViewClickListener(R.id.btn_submit, v -> {
            String message = contentEdit.getText().toString().trim();

            // Bounds apply to the trimmed text: 9 characters are rejected, 10 and 1024 are
            // accepted, and 1025 is rejected.
            if (message.length() < 10) {
                Toast.makeText(getContext(),
                        XorDecoder.decode(new byte[]{}, ""),
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            if (message.length() > 1024) {
                Toast.makeText(getContext(),
                        XorDecoder.decode(new byte[]{}, ""),
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            String email = emailEdit.getText().toString().trim();
            // Disabled before submitting so further taps do nothing; the button itself is passed
            // to FeedbackCallback.
            v.setEnabled(false);

            getViewModel().submitFeedback(message, email, new FeedbackCallback(this, context, v));
        });
    }
}
