/*
 * A plain value holder that showPage reads. Title and description are fixed; the rest are set by
 * setters after construction.
 */
package unnamed;

/**
 * One onboarding slide: a title and a description, their colours and text sizes, and the slide's
 * background. Colours are R.color resource ids; sizes are in sp.
 */
public class OnboardingCard {
    public final String title;
    public final String description;
    /**
     * 0, the default, tells showPage to leave that view's colour as it is.
     */
    public int titleColor, descriptionColor, backgroundColor;
    /**
     * Defaults used when the setters aren't called: a 24 sp title and a 16 sp description.
     */
    public float titleTextSize = 24f, descriptionTextSize = 16f;

    public OnboardingCard(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void setTitleColor(int colorId) {
        titleColor = colorId;
    }

    public void setDescriptionColor(int colorId) {
        descriptionColor = colorId;
    }

    public void setBackgroundColor(int colorId) {
        backgroundColor = colorId;
    }

    public void setTitleTextSize(float size) {
        titleTextSize = size;
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }
}
