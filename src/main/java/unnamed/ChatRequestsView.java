/*
 * Drives a chat-request panel inside a given container: two buttons report clicks to a
 * ChatRequestsListener, and two glow views grow as visual feedback. The glows rest at scale 0.98.
 * onPositionChanged enlarges the green glow for a positive direction and the red glow otherwise,
 * while snapping the other one back. Button presses feed the same path: touch-down acts as a full
 * offset toward that button's side, and release or cancel animates both glows back to rest. Views
 * are bound in the constructor, so setListeners, clearListeners and the glow methods all rely on
 * those ids existing under the container.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branovan.android.R;

public class ChatRequestsView implements ChatPositionListener {

    /**
     * Root view in which every child is looked up, and whose visibility hide and show toggle.
     */
    private final ViewGroup container;
    private ChatRequestsListener listener;
    private Button denyButton;
    private Button acceptButton;
    private View redGlow;
    private View greenGlow;

    public ChatRequestsView(ViewGroup container, ChatRequestsListener listener) {
        this.listener = listener;

        this.container = container;

        bindViews();
    }

    protected void bindViews() {

        denyButton = ((Button) findView(R.id.chat_requests_deny));
        acceptButton = ((Button) findView(R.id.chat_requests_accept));

       redGlow = findView(R.id.chat_requests_red_glow);
       greenGlow = findView(R.id.chat_requests_green_glow);

        // Snaps both glows to rest size without animation, so the panel starts neutral.
        resetGlows(false);
    }

    private View findView(int viewId) {
        return container.findViewById(viewId);
    }

    public void clearListeners() {
        acceptButton.setOnClickListener(null);
        denyButton.setOnClickListener(null);
        acceptButton.setOnTouchListener(null);
        denyButton.setOnTouchListener(null);
    }

    public void setListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeny();
            }
        });

        // Direction 1 marks the accept side, which onPositionChanged maps to the green glow.
        acceptButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleTouch(motionEvent, 1);
                // Returning false leaves the touch unconsumed, so the button still handles it and
                // its click listener fires.
                return false;
            }
        });
        denyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Direction -1 selects the red glow.
                handleTouch(motionEvent, -1);
                return false;
            }
        });
    }

    public void resetGlows(boolean animate) {
        resetGlow(greenGlow, animate);
        resetGlow(redGlow, animate);
    }

    public void resetGlow(View glowView, boolean animate) {
        // A glow already at rest size needs nothing, which also avoids starting animators for no
        // change.
        if (glowView.getScaleX() == 0.98f) {
            return;
        }

        if (!animate) {
            glowView.setScaleX(0.98f);
            glowView.setScaleY(0.98f);
            return;
        }

        // Animates from the current scale back to 0.98, with both axis animators started together.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(glowView, "scaleX", glowView.getScaleX(), 0.98f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(glowView, "scaleY", glowView.getScaleX(), 0.98f);
        anim1.start();
        anim2.start();
    }

    @Override
    public void onPageSelected(int pos) {
        // When a page settles, both glows animate back to rest.
        resetGlows(true);
    }

    @Override
    public void onPositionChanged(float positionOffset, int direction) {
        View  vi = null;
        // A positive direction means accept: the green glow grows and the red one snaps back. Zero
        // or negative means deny.
        if(direction > 0) {
            vi = greenGlow;
            resetGlow(redGlow, false);

        }else {
            vi = redGlow;
            resetGlow(greenGlow, false);
        }

        // Scale grows linearly from 0.98 at offset 0 to 1.23 at offset 1; for example, offset 0.5
        // gives 1.105.
        float scale = 0.98f + (0.25f * positionOffset);
        vi.setScaleX(scale);
        vi.setScaleY(scale);
        vi.invalidate();
    }

    private void handleTouch(MotionEvent motionEvent, int direction) {
        // Release or cancel ends the press, so the glows animate back to rest.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            resetGlows(true);
        }else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Press-down shows the full glow, as if the swipe had reached offset 1, giving scale
            // 1.23.
            onPositionChanged(1, direction);
        }
    }

    public void hide() {
        // GONE removes the panel from layout, not just from sight.
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void bringToFront() {
        container.bringToFront();
    }
}
