// Stands in for SpecialTextUnit of SimplifySpan (cn.iwgang:simplifyspan), which no registry
// serves: a piece of text with its colour, size (sp) and boldness, appended by SimplifySpanBuild.
package cn.iwgang.simplifyspan.unit;

public class SpecialTextUnit {

    private final String text;
    private int textColor;
    private boolean hasTextColor;
    private float textSize;
    private boolean bold;

    public SpecialTextUnit(String text) {
        this.text = text;
    }

    /** Text in a colour at a size (sp). */
    public SpecialTextUnit(String text, int textColor, float textSize) {
        this(text);
        setTextColor(textColor);
        setTextSize(textSize);
    }

    public SpecialTextUnit setTextColor(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
        return this;
    }

    /** Text size in sp. */
    public SpecialTextUnit setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public SpecialTextUnit useTextBold() {
        this.bold = true;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean hasTextColor() {
        return hasTextColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isTextBold() {
        return bold;
    }
}
