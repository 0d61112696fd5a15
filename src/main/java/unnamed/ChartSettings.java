package unnamed;

public class ChartSettings {
    public String title;
    public String label;
    public int unit;
    public int size;
    public float radius;
    public float offsetY;
    public float offsetX;
    public ChartSettings() {
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return label;
    }

    public int getSize() {
        return size;
    }

    public float getRadius() {
        return radius;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getColor() {
        return unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
    }

    public void setDescription(String description) {
    }

    public void setUnit(String unit) {
        this.label = unit;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSpacing(float spacing) {
    }

    public void setMargin(float margin) {
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setColor(int color) {
        this.unit = color;
    }
}
