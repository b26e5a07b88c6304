package unnamed;

public class OnboardingCard {

    public OnboardingCard(String title, String description) {
    }

    public void setTitleColor(int colorId) {
    }

    public void setDescriptionColor(int colorId) {
    }

    public void setBackgroundColor(int colorId) {
    }

    public void setTitleTextSize(float size) {
    }

    public void setDescriptionTextSize(float size) {
    }
}
