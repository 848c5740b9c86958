import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game in MicroEmulator's headless host. Keys go to the MechWarCanvas on the display,
 * and a frame is read back as the lines of text that painting the canvas draws.
 */
public class MechWar1Test {
  private static MechWar1 midlet;

  /**
   * Keeps the text that a paint draws, one string a line, from the top down.
   */
  private static class TextFrame extends Graphics {
    Vector lines = new Vector();

    public void setColor(int rgb) {}

    public void setFont(Font font) {}

    public void fillRect(int x, int y, int width, int height) {}

    public void drawString(String text, int x, int y, int anchor) {
      lines.addElement(text);
    }
  }

  @BeforeClass
  public static void startHost() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", "MechWar1"});
    midlet = (MechWar1) MIDletBridge.getCurrentMIDlet();
    waitForTitlePage();
  }

  /**
   * Each test gets a new canvas and game, built as the host builds them when it starts the MIDlet
   * again. No option leads back to the title page, so after the select that leaves it, the title
   * page can only come from the new game.
   */
  @Before
  public void restart() throws Exception {
    press(-5);
    midlet.startApp();
    waitForTitlePage();
  }

  @Test
  public void startShowsTheTitlePage() {
    Vector lines = frame();
    assertEquals("Mech-War 1", lines.firstElement());
    assertEquals("Ashes of Freedom", lines.elementAt(1));
    assertEquals("> BEGIN", lines.lastElement());
    // the text is broken at spaces into more than one line
    String text = "";
    for(int i = 2; i < lines.size() - 1; i++) {
      text += (i > 2 ? " " : "") + lines.elementAt(i);
    }
    assertTrue(lines.size() > 4);
    assertEquals("2098: The universe is in turmoil, torn apart by war between the power-hungry"
        + " GloboTech Corporation and the United Free Nations. You are Ash 'Sabre' Randall, a Mech"
        + " pilot stationed aboard the UFN Frigate Dantes.", text);
  }

  @Test
  public void upAndDownMoveTheMarkAndStopAtTheEnds() {
    press(-5);
    press(-5);
    assertEquals("Your Quarters", frame().elementAt(1));
    press(-1);
    assertEquals("> Leave", marked());
    press(-2);
    assertEquals("> Take a shower", marked());
    press(Canvas.KEY_NUM8);
    assertEquals("> Check your e-mail", marked());
    press(-2);
    assertEquals("> Check your e-mail", marked());
    press(-1);
    assertEquals("> Take a shower", marked());
    press(Canvas.KEY_NUM2);
    assertEquals("> Leave", marked());
  }

  @Test
  public void selectShowsTheMarkedOptionsPage() {
    press(-5);
    assertEquals("Introduction", frame().elementAt(1));
    press(Canvas.KEY_NUM5);
    press(-2);
    press(Canvas.KEY_NUM5);
    assertEquals("Shower", frame().elementAt(1));
    assertEquals("> Okay", marked());
  }

  @Test
  public void fightOnTheRetreatPageShowsTheFight() {
    // title, 1, 2, 3, 7, 10 to 16, 22, 24, 25, 27, 29, 30, then the retreat at 34
    int[] keys = {-5, -5, -5, -2, -2, -5, -5, -5, -5, -5, -5, -5, -5, -5, -2, -5, -5, -5, -5, -5,
        -2, -5};
    for(int i = 0; i < keys.length; i++) {
      press(keys[i]);
    }
    assertEquals("Retreat", frame().elementAt(1));
    press(-2);
    press(-5);
    assertEquals("Attack", frame().elementAt(1));
    assertEquals("> PLAY AGAIN", marked());
  }

  @Test
  public void playAgainShowsPageOneNotTheTitlePage() {
    // title, 1, 2, 3, the briefing room (7), 10 to 16, 22, then the ambush at 23
    int[] keys = {-5, -5, -5, -2, -2, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5};
    for(int i = 0; i < keys.length; i++) {
      press(keys[i]);
    }
    assertEquals("Scouting", frame().elementAt(1));
    assertEquals("> PLAY AGAIN", marked());
    press(-5);
    assertEquals("Introduction", frame().elementAt(1));
  }

  @Test
  public void unmappedKeysChangeNothing() {
    press(-5);
    press(-5);
    press(-2);
    Vector before = frame();
    int[] keys = {-3, -4, -6, Canvas.KEY_NUM0, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_STAR};
    for(int i = 0; i < keys.length; i++) {
      press(keys[i]);
    }
    assertEquals(before, frame());
  }

  private static void press(int keyCode) {
    canvas().keyPressed(keyCode);
  }

  private static Vector frame() {
    TextFrame frame = new TextFrame();
    canvas().paint(frame);
    return frame.lines;
  }

  private static MechWarCanvas canvas() {
    return (MechWarCanvas) Display.getDisplay(midlet).getCurrent();
  }

  /**
   * Returns the one option line that is marked as selected.
   */
  private static String marked() {
    String found = null;
    Vector lines = frame();
    for(int i = 0; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      if(line.startsWith("> ")) {
        assertNull("a second marked option: " + line, found);
        found = line;
      }
    }
    assertNotNull("no option is marked", found);
    return found;
  }

  /**
   * The display shows no canvas until the host has set it, and the canvas has no game until its
   * thread has built one, so this tries again until the title page is drawn.
   */
  private static void waitForTitlePage() throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while(true) {
      try {
        if(frame().contains("Ashes of Freedom")) {
          return;
        }
      } catch(NullPointerException e) {
        if(System.currentTimeMillis() > end) {
          throw e;
        }
      }
      if(System.currentTimeMillis() > end) {
        throw new AssertionError("the title page was not shown");
      }
      Thread.sleep(20);
    }
  }
}
