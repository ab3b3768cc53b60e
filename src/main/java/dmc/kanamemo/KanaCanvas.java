/*
 * Draws the quiz screens on a fixed canvas and turns key presses into screen changes. The screen
 * field picks what paint draws: a splash at 0, the three quiz phases at 1 to 3 through drawQuiz,
 * and a menu at 4. drawQuiz reads the current kana, display strings, mode and levels from the
 * shared KanaTrainer, and loads kana pictures from resource paths built from them. keyPressed
 * moves between screens and hands control to KMAppMain for romaji input, options, about or exit.
 * The loaded kana picture is kept in kanaImage so that romaji input can show it.
 */
package dmc.kanamemo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import dmc.kanamemo.locale.LocaleStrings;

public final class KanaCanvas extends Canvas
{
    private Display display;
    private KanaTrainer session;
    private KMAppMain app;
    private LocaleStrings labels;
    /**
     * kanaImage starts as the fail picture and then holds the picture last loaded by drawQuiz.
     * lastImage is a copy of it taken at the start of each quiz paint, so one paint can redraw the
     * previous picture.
     */
    private Image iconBig, icon, lastImage, kanaImage;
    private int screen = 0;
    /**
     * Counts answer-phase paints since the last question or solution paint, so that vibration
     * fires only once per answer.
     */
    private int hitCount = 0;    
    
    public KanaCanvas(Display disp, KanaTrainer sess, KMAppMain midlet, LocaleStrings strs)
    {
        display = disp;
        session = sess;
        app = midlet;
        labels = strs;
        // If a load fails, its stack trace is printed and that field and any after it stay null.
        try {
          iconBig = Image.createImage("/dmc/kanamemo/media/icon_big.png");
          icon = Image.createImage("/dmc/kanamemo/media/icon.png");
          kanaImage = Image.createImage("/dmc/kanamemo/media/fail.png");
        } catch (IOException e) { e.printStackTrace(); }
    }
    
    public final void setScreen(int scr){
        screen = scr;        
    }
    
    protected final void paint(Graphics g) {
        g.setColor(0xf5, 0xe7, 0xb1);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xdc, 0xc2, 0x69);
        g.drawRect(0, 0, getWidth()-1, getHeight()-1);
        g.drawRect(1, 1, getWidth()-3, getHeight()-3);
        g.drawRect(2, 2, getWidth()-5, getHeight()-5);
        // Below 120 pixels wide or 180 high the screen value is ignored, and only the small icon
        // and label 31 are drawn.
        if(getWidth() < 120 || getHeight() < 180){ //special case for small resolutions
          g.drawImage(icon, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
          Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
          g.setFont(fnt);
          g.setColor(0xe0, 0x00, 0x00);
          g.drawString(labels.GetUILabel(31), getWidth()/2, getHeight()-fnt.getHeight()-2, Graphics.TOP | Graphics.HCENTER);
        } else {
          switch(screen){
          case 0: {
              g.drawImage(iconBig, getWidth()/2, getHeight()/3, Graphics.HCENTER | Graphics.VCENTER);
              Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
              // The title sits one font height above the two-thirds line, and the version,
              // codename and date lines stack below it, 2 pixels apart.
              int y1=(getHeight()/3) * 2 - fnt.getHeight();
              g.setColor(0); g.setFont(fnt);
              g.drawString(KMAppMain.APPNAME, getWidth()/2, y1, Graphics.TOP | Graphics.HCENTER);
              int y2=y1+2+fnt.getHeight();
              fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
              g.setFont(fnt);
              g.drawString("ver. " + KMAppMain.VERSION, getWidth()/2, y2, Graphics.TOP | Graphics.HCENTER);
              y2+=2+fnt.getHeight();
              g.drawString("(" + KMAppMain.CODENAME + ")", getWidth()/2, y2, Graphics.TOP | Graphics.HCENTER);
              y2+=2+fnt.getHeight();
              g.drawString(KMAppMain.VERDATE, getWidth()/2, y2, Graphics.TOP | Graphics.HCENTER);
              
              fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
              g.setColor(0xe0, 0x00, 0x00);
              g.setFont(fnt);
              g.drawString(labels.GetUILabel(27), getWidth()/2, getHeight()-fnt.getHeight()-2, Graphics.TOP | Graphics.HCENTER);
              break;
            }
          // Screens 1, 2 and 3 map to quiz modes 0 (question), 1 (answer feedback) and 2 (correct
          // solution).
          case 1: drawQuiz(g, 0); break;
          case 2: drawQuiz(g, 1); break;
          case 3: drawQuiz(g, 2); break;
          case 4: {
              iconBig = null;
              g.setColor(0);
              g.drawImage(icon, 5, 5, Graphics.TOP | Graphics.LEFT);
              Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
              g.setFont(fnt);
              g.drawString(labels.GetUILabel(29), 5+icon.getWidth()+5, 5+icon.getWidth()/2 - fnt.getHeight()/2, Graphics.TOP | Graphics.LEFT);
              
              fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);              
              String s1 = "1: " + labels.GetUILabel(5),
                     s2 = "3: " + labels.GetUILabel(6),
                     s3 = "7: " + labels.GetUILabel(8),
                     s4 = "9: " + labels.GetUILabel(35),
                     s5 = "0: " + labels.GetUILabel(7);
              // The column is placed by the label with the most characters: its pixel width is
              // centred, and all five labels are drawn left-aligned at that x. For example, a
              // width of 240 and a widest label of 120 pixels give x = 60 and a box 128 pixels
              // wide starting at 56.
              int[] ints = {s1.length(), s2.length(), s3.length(), s4.length(), s5.length()};
              int i, max = 0, x = 0;
              for(i = 0; i < ints.length; i++) 
                if(ints[i] > max) max = ints[i];
              
              if(max == s1.length()) x = (getWidth() - fnt.stringWidth(s1))/2;
              else if(max == s2.length()) x = (getWidth() - fnt.stringWidth(s2))/2;
              else if(max == s3.length()) x = (getWidth() - fnt.stringWidth(s3))/2;
              else if(max == s4.length()) x = (getWidth() - fnt.stringWidth(s4))/2;
              else if(max == s5.length()) x = (getWidth() - fnt.stringWidth(s5))/2;
              i = getHeight()/4;
              g.setColor(0xDC, 0xC2, 0x69);
              // The box spans six font heights plus margins. The two rectangles, one pixel apart,
              // form a thick border.
              g.drawRect(x-4, i-4, getWidth() - (x << 1) + 8, fnt.getHeight() * 6 + 8);
              g.drawRect(x-3, i-3, getWidth() - (x << 1) + 8, fnt.getHeight() * 6 + 8);
              // The separator lies at 3.5 font heights, halfway through the blank row that the
              // extra step after the third item leaves.
              g.drawLine(x+2, i + fnt.getHeight() * 3 + fnt.getHeight()/2, getWidth() - x, i + fnt.getHeight() * 3 + fnt.getHeight()/2);
              g.setColor(0);
              g.drawString(s1, x, i, Graphics.TOP | Graphics.LEFT); i += fnt.getHeight();
              g.drawString(s2, x, i, Graphics.TOP | Graphics.LEFT); i+= fnt.getHeight();
              // Stepping two font heights here puts the 9 and 0 items on rows 4 and 5, inside the
              // six-row box.
              g.drawString(s3, x, i, Graphics.TOP | Graphics.LEFT); i += fnt.getHeight() << 1;
              g.drawString(s4, x, i+1, Graphics.TOP | Graphics.LEFT); i += fnt.getHeight();
              g.drawString(s5, x, i+1, Graphics.TOP | Graphics.LEFT);
              break;
            }
          }
        }
    }
    /**
     * Draws one quiz phase. Mode 0 shows the current kana to guess, mode 1 shows feedback chosen
     * by session.mode, and mode 2 shows the correct kana with its split solution text. The picture
     * path is hira/ or kata/ under the kanapics folder, followed by a romaji and ".png".
     */
    private void drawQuiz(Graphics g, int mode){
        String path = "/dmc/kanamemo/kanapics/", 
               header = "", low = "", top = "", up = "";
        Font fnt;
        boolean reuseImage = false;
        if(session.activeSet == 0) path += "hira/"; else path += "kata/";
        // The copy is taken before kanaImage is replaced below, so feedback mode 3 can redraw the
        // picture shown before.
        lastImage = Image.createImage(kanaImage);
        if(mode == 0){
            hitCount = 0; // A new kana to guess - reset the number of sound hits
            g.setColor(0);
            // For example, romaji "ka" gives ".../ka.png", or ".../ka2.png" when the entry is
            // confusable.
            path += session.currentKana.romaji;
            if(KanaTrainer.isConfusable(session.currentKana)) 
              path += "2"; // confusable kana use variant 2 of the picture
            path += ".png";
            header = labels.GetUILabel(15);
        }else{
            String[] st = session.getDisplayStrings();            
            if(mode == 1)
            {
              hitCount++;
              switch(session.mode)
              {
                case 1:
                case 2:
                case 4:
                    g.setColor(220, 10, 10);
                    // When st[1] equals "xx", the fail picture outside kanapics is shown instead
                    // of a kana picture.
                    if(st[1].compareTo("xx") == 0) path = "/dmc/kanamemo/media/fail.png";
                    else path += st[1] + ".png";
                    header = labels.GetUILabel(18); low = st[0];
                break;
                case 3:
                    // Mode 3 loads nothing and draws the copied previous picture in green with
                    // label 17.
                    g.setColor(0, 128, 0); reuseImage = true; header = labels.GetUILabel(17); low = st[2];
                break;
                case 5:
                    // Mode 5 sets no header, so only the picture and st[2] are shown in brown.
                    g.setColor(96, 64, 0);
                    path += st[1] + ".png";
                    low = st[2];
                break;
              }
            }else{
              hitCount = 0; // reset the sound hits count
              g.setColor(220, 10, 10);
              path += session.currentKana.romaji;
              if(KanaTrainer.isConfusable(session.currentKana)) 
                path += "2";  // confusable kana use variant 2 of the picture
              path += ".png";
              header = labels.GetUILabel(19);
              // Solution text is split at the first underscore onto two lines, e.g. "abc_def"
              // gives "abc" and "def" below it. An underscore at index 0 or no underscore leaves
              // the whole text on one line.
              int delim = st[2].indexOf("_");
              if(delim > 0)
              {
                low = st[2].substring(0, delim);
                up = st[2].substring(delim + 1, st[2].length());
              } else low = st[2];
            }
            top = st[3];
        }
        
        try{
            // On a failed load kanaImage keeps the earlier picture, which is then drawn.
            if(!reuseImage) kanaImage = Image.createImage(path);
        } catch (IOException e) { e.printStackTrace(); }
        if(reuseImage) g.drawImage(lastImage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
        else g.drawImage(kanaImage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(header, getWidth()/2, getHeight()/7, Graphics.TOP | Graphics.HCENTER);
        
        fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(fnt);
        g.drawString(low, getWidth()/2, (getHeight()/4)*3, Graphics.TOP | Graphics.HCENTER);
        if(up.length() > 0){
          g.drawString(up, getWidth()/2, ((getHeight()/4)*3) + fnt.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
        }
        
        if(top.length() > 0){
          // The top text goes one small-font line plus 2 pixels above the header at one seventh of
          // the height.
          g.drawString(top, getWidth()/2, getHeight()/7 - fnt.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0, 0, 0);
        g.drawString(labels.GetUILabel(28), getWidth()/2, getHeight()-fnt.getHeight()-5, Graphics.TOP | Graphics.HCENTER);
        g.drawString(labels.GetUILabel(27), getWidth()/2, getHeight()-(fnt.getHeight() << 1)-5, Graphics.TOP | Graphics.HCENTER);
        
        // Each of the two sets shows label 34 plus its level when enabled, or label 26 when
        // disabled.
        String score = labels.GetUILabel(3) + ": "; 
        if(session.setEnabled[0])
          score += labels.GetUILabel(34) + session.levels[0];
        else score += labels.GetUILabel(26);
        score += " - ";
        score += labels.GetUILabel(4) + ": ";
        if(session.setEnabled[1])
          score += labels.GetUILabel(34) + session.levels[1];
        else score += labels.GetUILabel(26);
        g.drawString(score, getWidth()/2, 5, Graphics.TOP | Graphics.HCENTER);
        // Modes 1, 2 and 4 get short, pause, long; mode 3 gets two short pulses; mode 5 gets one
        // long pulse. The sleep blocks painting for 300 ms.
        if(mode == 1 && hitCount == 1) // vibrate only on the first paint of the answer
        {
          if(session.mode == 1 || session.mode == 2 || session.mode == 4)
          {
            display.vibrate(100); sleep(300); display.vibrate(300);
          }
          else if(session.mode == 3)
          {
            display.vibrate(100); sleep(300); display.vibrate(100);
          }
          else if(session.mode == 5)
            display.vibrate(300);
        }
    }
    
    
    /**
     * Blocks the calling thread; an interruption only prints its stack trace.
     */
    private static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { e.printStackTrace(); } }
    
    /**
     * Cases that end in break fall through to the repaint at the bottom. Cases that return either
     * repaint themselves or leave the screen to KMAppMain.
     */
    protected final void keyPressed(int keyCode) {
        switch(screen){
            case 0: if(getGameAction(keyCode) == Canvas.FIRE) {screen = 4; repaint();} return;
            // FIRE passes the currently loaded picture to the input form and leaves this canvas
            // without repainting; 0 opens the menu.
            case 1: if(getGameAction(keyCode) == Canvas.FIRE) { app.DoRomajiInput(kanaImage); app.SwitchForm(KMAppMain.DISP_INPUT); return; }
                    if(keyCode == Canvas.KEY_NUM0) { screen = 4; break; }
                    return;
            // After feedback, modes 3 and 5 go straight to the next question, while other modes
            // first show the solution on screen 3.
            case 2: if(getGameAction(keyCode) == Canvas.FIRE) {if(session.mode == 3 || session.mode == 5) screen = 1; else screen = 3;}
                    else if(keyCode == Canvas.KEY_NUM0) screen = 4;
                    repaint(); return;
            case 3: if(getGameAction(keyCode) == Canvas.FIRE) screen = 1; else if(keyCode == Canvas.KEY_NUM0) screen = 4; break;            
            case 4: switch(keyCode){
                    case Canvas.KEY_NUM1: screen = 1; repaint(); break;
                    // 3 resets the session and saves that state before starting the quiz again.
                    case Canvas.KEY_NUM3: session.reset(); session.saveState(); screen = 1; repaint(); break;
                    case Canvas.KEY_NUM7: app.SwitchForm(KMAppMain.DISP_OPTIONS); break;
                    case Canvas.KEY_NUM9: app.SwitchForm(KMAppMain.DISP_ABOUT); break;
                    case Canvas.KEY_NUM0: try 
                                          {
                                            app.destroyApp(true);
                                          }catch (MIDletStateChangeException e) { e.printStackTrace(); }
                    break;                                                                                                                              
                }
                return;
            default: return;
        }
        repaint();
    }
}
