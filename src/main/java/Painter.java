import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws into the 128x128 game area through the Graphics of the current paint, with the image
 * table loaded from /img/<id>.png. A missing image draws nothing and measures 0.
 */
public final class Painter {
    public Graphics graphics;
    private Image[] images;

    public Painter() {
        this.images = new Image[Constants.imageWidths.length];
        for (int i = 0; i < this.images.length; i++) {
            this.loadImage(i);
        }
    }

    // Loads image #index into the table.
    public void loadImage(int index) {
        try {
            this.images[index] = Image.createImage(new StringBuffer().append("/img/").append(index).append(".png").toString());
        } catch (Exception e) {
            this.images[index] = null;
        }
    }

    // Keeps the clip and the translation: callers set a clip before drawing text.
    public void reset() {
        this.graphics.setStrokeStyle(Graphics.SOLID);
    }

    public void setColor(int rgb) {
        this.graphics.setColor(rgb & 0xFFFFFF);
    }

    public void setColorRgb(int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    public void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        this.graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public void resetClip() {
        this.graphics.setClip(0, 0, 128, 128);
    }

    public void drawImage(int id, int x, int y) {
        Image image = this.getImage(id);
        if (image != null) {
            this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // flip 1 mirrors left-right, 2 turns upside down; (x, y) is the top-left of the result.
    public void drawImageTransformed(int id, int x, int y, int flip) {
        Image image = this.getImage(id);
        if (image != null) {
            int transform = Sprite.TRANS_NONE;
            if (flip == 1) {
                transform = Sprite.TRANS_MIRROR;
            } else if (flip == 2) {
                transform = Sprite.TRANS_MIRROR_ROT180;
            }
            this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Shows only the part inside (x, y, w, h) of the image drawn at (x + dx, y + dy).
    public void drawImageRegion(int id, int x, int y, int w, int h, int dx, int dy, int flip) {
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipWidth = this.graphics.getClipWidth();
        int clipHeight = this.graphics.getClipHeight();
        this.graphics.setClip(x, y, w, h);
        this.drawImageTransformed(id, x + dx, y + dy, flip);
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int imageWidth(int id) {
        Image image = this.getImage(id);
        return image == null ? 0 : image.getWidth();
    }

    public int imageHeight(int id) {
        Image image = this.getImage(id);
        return image == null ? 0 : image.getHeight();
    }

    private Image getImage(int id) {
        return id < 0 || id >= this.images.length ? null : this.images[id];
    }
}
