import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A story told in pages. The current page shows its text and options, one option is selected,
 * and choosing it shows the page it leads to.
 */
class StoryGame {
  private String title;
  private int width;
  private int height;
  private int startPage;
  private int textColor;
  private int backgroundColor;
  /**
   * The small font lets the longest pages fit on a 176 x 176 screen.
   */
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * The pages, keyed by their id as an Integer.
   */
  private Hashtable pages = new Hashtable();
  /**
   * This stays null until start is called. Until then draw shows an empty frame, and the option
   * keys do nothing.
   */
  private StoryPage page;
  private int selected;

  StoryGame(String title, int width, int height, int startPage) {
    this.title = title;
    this.width = width;
    this.height = height;
    this.startPage = startPage;
  }

  void setTextColor(int r, int g, int b) {
    textColor = (r << 16) | (g << 8) | b;
  }

  void setBackgroundColor(int r, int g, int b) {
    backgroundColor = (r << 16) | (g << 8) | b;
  }

  void addPage(StoryPage page) {
    pages.put(new Integer(page.id), page);
  }

  void start() {
    show(startPage);
  }

  void draw(Graphics g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
    if(page == null) {
      return;
    }
    g.setColor(textColor);
    g.setFont(font);
    int y = drawWrapped(g, title, 0);
    y = drawWrapped(g, page.title, y);
    y = drawWrapped(g, page.text, y);
    // The selected option is marked with an arrow, the others are indented to match.
    for(int i = 0; i < page.labels.length; i++) {
      y = drawWrapped(g, (i == selected ? "> " : "  ") + page.labels[i], y);
    }
  }

  void previousOption() {
    if(selected > 0) {
      selected--;
    }
  }

  void nextOption() {
    if(page != null && selected < page.labels.length - 1) {
      selected++;
    }
  }

  void selectOption() {
    if(page != null) {
      show(page.targets[selected]);
    }
  }

  private void show(int id) {
    selected = 0;
    page = (StoryPage) pages.get(new Integer(id));
  }

  /**
   * Draws text at the left edge from y down, broken at spaces into lines no wider than the frame.
   * A word wider than the frame gets a line of its own. Returns the y below the last line.
   */
  private int drawWrapped(Graphics g, String text, int y) {
    int lineStart = 0;
    int lineEnd = 0;
    while(lineEnd < text.length()) {
      int wordEnd = text.indexOf(' ', lineEnd + 1);
      if(wordEnd == -1) {
        wordEnd = text.length();
      }
      if(lineEnd > lineStart && font.substringWidth(text, lineStart, wordEnd - lineStart) > width) {
        g.drawString(text.substring(lineStart, lineEnd), 0, y, Graphics.TOP|Graphics.LEFT);
        y += font.getHeight();
        lineStart = lineEnd + 1;
      }
      lineEnd = wordEnd;
    }
    g.drawString(text.substring(lineStart, lineEnd), 0, y, Graphics.TOP|Graphics.LEFT);
    return y + font.getHeight();
  }
}
