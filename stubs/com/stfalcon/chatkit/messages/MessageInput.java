// Stand-in for ChatKit's MessageInput: a row with an attachment button, a text field and a send
// button, built in code.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    /**
     * Unlike ChatKit, whose look comes from its XML attributes and which hides the attachment
     * button unless asked, this stub only passes attrs to LinearLayout and always shows all three
     * views.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button attachment = new Button(context);
        attachment.setText("+");
        EditText input = new EditText(context);
        input.setHint("Message");
        Button send = new Button(context);
        send.setText("Send");
        addView(attachment);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);

        attachment.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.isEmpty() || inputListener == null) return;
            if (inputListener.onSubmit(text)) input.setText("");
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
