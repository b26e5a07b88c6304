/*
 * A subclass supplies OnboardingCard objects through setOnboardPages, which shows the first card.
 * From then on, page is the one index that the buttons, swipes and showPage all move. showPage
 * clamps the index, paints the card, updates the "n / total" indicator and picks which controls
 * show. Swipes are caught in dispatchTouchEvent before child views see the finger lift. The
 * styling setters act on views, so onCreate must have run before they are called.
 */
package unnamed;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows onboarding cards one at a time. A swipe left or right, or the next and back controls,
 * move between them; FINISH on the last card calls onFinishPressed, and the account button calls
 * onAccountButtonPressed. Both belong to the subclass.
 */
public abstract class OnboardingBaseActivity extends BaseActivity {
    /** How far, in dp, a touch must move sideways to count as a swipe. */
    public static final int SWIPE_DP = 48;

    /**
     * Starts empty, so showPage returns early until setOnboardPages has run.
     */
    public List<OnboardingCard> cards = new ArrayList<>();
    public int page;
    /**
     * False by default, so back and next stay hidden until showNavigationControls(true) is called.
     */
    public boolean navigationControls;
    public float swipeStartX;
    public View pageView, controlsView;
    public TextView titleView, descriptionView, indicatorView;
    public Button accountButton, backButton, nextButton, finishButton;

    public abstract void onFinishPressed();

    public abstract void onAccountButtonPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        pageView = findViewById(R.id.onboardingPage);
        controlsView = findViewById(R.id.onboardingControls);
        titleView = findViewById(R.id.onboardingTitle);
        descriptionView = findViewById(R.id.onboardingDescription);
        indicatorView = findViewById(R.id.onboardingIndicator);
        accountButton = findViewById(R.id.onboardingAccount);
        backButton = findViewById(R.id.onboardingBack);
        nextButton = findViewById(R.id.onboardingNext);
        finishButton = findViewById(R.id.onboardingFinish);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccountButtonPressed();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(page - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(page + 1);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinishPressed();
            }
        });
    }

    public void setOnboardPages(List pages) {
        // Keeps the caller's list itself rather than a copy. Its elements must be OnboardingCard,
        // since showPage reads them as such.
        cards = pages;
        showPage(0);
    }

    /** Shows the card at the given index, kept within the cards. */
    public void showPage(int index) {
        // With no cards, page and all the views stay as they were.
        if (cards.isEmpty()) {
            return;
        }
        // Clamping makes an out-of-range step a no-op: with 3 cards, next from page 2 gives min(3,
        // 2) = 2, and back from page 0 gives 0.
        page = Math.max(0, Math.min(index, cards.size() - 1));
        OnboardingCard card = cards.get(page);
        titleView.setText(card.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, card.titleTextSize);
        descriptionView.setText(card.description);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, card.descriptionTextSize);
        // A colour id of 0 means unset; the view then keeps whatever colour the previous card gave
        // it.
        if (card.titleColor != 0) {
            titleView.setTextColor(getColor(card.titleColor));
        }
        if (card.descriptionColor != 0) {
            descriptionView.setTextColor(getColor(card.descriptionColor));
        }
        if (card.backgroundColor != 0) {
            pageView.setBackgroundColor(getColor(card.backgroundColor));
        }
        boolean last = page == cards.size() - 1;
        indicatorView.setText((page + 1) + " / " + cards.size());
        // INVISIBLE keeps back's space so the other controls don't shift, while next and finish
        // use GONE.
        backButton.setVisibility(navigationControls && page > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(navigationControls && !last ? View.VISIBLE : View.GONE);
        // Finish shows on the last card whether or not the navigation controls are on.
        finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeStartX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - swipeStartX) > SWIPE_DP * getResources().getDisplayMetrics().density) {
            // A swipe left shows the next card, a swipe right the one before.
            showPage(event.getX() < swipeStartX ? page + 1 : page - 1);
            // Consuming the lift means the view under the finger gets no click from a swipe.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setPageIndicatorColor(int colorId) {
        // Takes a colour resource id, unlike setControlsColor, which takes a colour value.
        indicatorView.setTextColor(getColor(colorId));
    }

    public void setControlsColor(int color) {
        backButton.setTextColor(color);
        nextButton.setTextColor(color);
        finishButton.setTextColor(color);
        accountButton.setTextColor(color);
    }

    public void setControlsPadding(int padding) {
        controlsView.setPadding(padding, padding, padding, padding);
    }

    public void showNavigationControls(boolean show) {
        navigationControls = show;
        // Redraws the current card so the change shows at once.
        showPage(page);
    }

    public void setAccountButtonTitle(String title) {
        accountButton.setText(title);
    }

    public void hideAccountButton() {
        // GONE removes the button from the layout, and nothing here shows it again.
        accountButton.setVisibility(View.GONE);
    }
}
