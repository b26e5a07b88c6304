package unnamed;

import java.util.List;

public abstract class OnboardingBaseActivity extends BaseActivity {

    public abstract void onFinishPressed();

    public abstract void onAccountButtonPressed();

    public void setOnboardPages(List pages) {
    }

    public void setPageIndicatorColor(int colorId) {
    }

    public void setControlsColor(int color) {
    }

    public void setControlsPadding(int padding) {
    }

    public void showNavigationControls(boolean show) {
    }

    public void setAccountButtonTitle(String title) {
    }

    public void hideAccountButton() {
    }
}
