/*
 * Sends one SMS text message on a background thread and drives the screen shown around it. update
 * advances a small state machine from three button flags each frame, and paint draws the screen
 * for the same state. Callers take the shared instance from getInstance, call prepare with the
 * number and text, call setLines with the text to scroll, and then call update and paint every
 * frame. The static sent and failed flags are written by the send thread, and the waiting state
 * polls them until one is set.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
   private String message;
   private static boolean sent = false;
   private static boolean failed = false;
   private String address;
   private static SmsSender instance = null;
   static byte scrollTick = 0;
   static byte state;
   String[] lines;
   String leftLabel;
   String rightLabel;
   private short lineCount;
   private short scrollY;
   private short viewHeight;
   int elapsed = 0;

   /**
    * The first call creates the instance. Later calls reset the same object, which clears the
    * address, message, lines and labels set before.
    */
   public static final SmsSender getInstance() {
      if(instance == null) {
         instance = new SmsSender();
      } else {
         instance.reset();
      }

      return instance;
   }

   private SmsSender() {
      this.reset();
   }

   public final synchronized void prepare(String number, String text) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("sms://");
      buffer.append(number);
      this.address = buffer.toString();
      if(text != null && !text.equals("")) {
         this.message = text;
      } else {
         this.message = "[WARN] Error formatted message!";
      }

      sent = false;
      failed = false;
   }

   /**
    * Runs on the thread started by update. Any exception sets failed, and finally closes the
    * connection whatever the outcome.
    */
   public final void run() {
      MessageConnection connection = null;

      try {
         connection = (MessageConnection)Connector.open(this.address);
         TextMessage textMessage = (TextMessage)connection.newMessage("text");
         textMessage.setPayloadText(this.message);
         connection.send(textMessage);
         sent = true;
      } catch (Exception e) {
         if(e instanceof SecurityException) {
            failed = true;
         } else if(e instanceof IOException) {
            failed = true;
         } else {
            failed = true;
         }
      } finally {
         if(connection != null) {
            try {
               connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   /**
    * Returns to state 1. elapsed and viewHeight are not changed here.
    */
   public final void reset() {
      sent = false;
      failed = false;
      this.address = null;
      this.message = null;
      state = 1;
      if(this.lines != null) {
         for(int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
         }

         this.lines = null;
      }

      this.rightLabel = null;
      this.leftLabel = null;
      this.lineCount = 0;
      this.scrollY = 0;
   }

   // State 1 shows the scrolling text, 2 waits for the send thread, 4 shows the result.
   public final byte update(boolean sendPressed, boolean backPressed, boolean donePressed) {
      byte result = 0;
      switch(state) {
         case 1:
            // Scrolls 8 pixels up on every fourth call. scrollTick is a byte: past 127 it wraps to
            // -128, and -128 % 4 = 0, so the second branch resets it to 0.
            if(++scrollTick % 4 >= 3) {
               this.scrollY = (short)(this.scrollY - 8);
            } else if(scrollTick < 0) {
               scrollTick = 0;
            }

            // elapsed is counted by paint in state 1, so a send is accepted only after 10 frames
            // have been painted. update returns 0 when nothing happens, -1 for back, and in state
            // 4 it returns 1 after a send or -1 after a failure.
            if(sendPressed && this.elapsed >= 10) {
               state = 2;
               Thread thread;
               (thread = new Thread(this)).start();
               this.elapsed = 0;
            } else if(backPressed) {
               result = -1;
               this.elapsed = 0;
            }
            break;
         case 2:
            if(!sent && !failed) {
               try {
                  // Each poll sleeps 200 ms on the caller's thread.
                  Thread.sleep(200L);
               } catch (InterruptedException e) {
                  ;
               }
            } else {
               state = 4;
            }
            break;
         case 4:
            if(donePressed) {
               result = (byte)(sent?1:-1);
            }
      }

      return result;
   }

   /**
    * scrollY starts at viewHeight, so the text begins below the view and scrolls up into it.
    */
   public final void setLines(String[] lines, int viewHeight, String leftLabel, String rightLabel) {
      this.lines = lines;
      this.lineCount = (short)lines.length;
      this.viewHeight = (short)viewHeight;
      this.scrollY = (short)viewHeight;
      this.leftLabel = leftLabel;
      this.rightLabel = rightLabel;
   }

   public final void paint(Graphics graphics, int width, int height) {
      graphics.setClip(0, 0, width, height);
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16777215);
      Font font = graphics.getFont();
      int lineHeight = font.getHeight() + 2;
      String text;
      int y;
      switch(state) {
         case 1:
            ++this.elapsed;
            // The bottom line height is kept clear of text for the soft key labels.
            graphics.setClip(0, 0, width, height - lineHeight);
            y = this.scrollY;

            for(int line = 0; line < this.lineCount; ++line) {
               // Lines wholly above the top only advance y. Example: with scrollY -30 and
               // lineHeight 14, the first two lines end at -16 and -2 and are skipped.
               if(y + lineHeight <= 0) {
                  if(this.lineCount - 1 == line) {
                     break;
                  }

                  y += lineHeight;
               } else {
                  int textWidth = font.stringWidth(this.lines[line]);
                  graphics.drawString(this.lines[line], width - textWidth >> 1, y, Graphics.TOP | Graphics.LEFT);
                  y += lineHeight;
               }
            }

            if(this.scrollY + this.lines.length * lineHeight <= 0) {
               // When the last line has left the top, scrolling starts again from the bottom.
               // Example: viewHeight 160 and lineHeight 14 restart at 132.
               this.scrollY = (short)(this.viewHeight - (lineHeight << 1));
            }

            graphics.setClip(0, height - lineHeight, width, lineHeight);
            // Drawn at y 140 under the label strip clip, so only the part inside the bottom line
            // shows.
            graphics.drawImage(GameCanvas.backgroundImage, 0, 140, 0);
            if(this.leftLabel != null && this.leftLabel.length() > 0) {
               // Drawn twice, 1 pixel apart, for a bold look.
               graphics.drawString(this.leftLabel, 2, height - lineHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString(this.leftLabel, 3, height - lineHeight, Graphics.TOP | Graphics.LEFT);
            }

            if(this.rightLabel != null && this.rightLabel.length() > 0) {
               graphics.drawString(this.rightLabel, width - 2, height - lineHeight, Graphics.TOP | Graphics.RIGHT);
               graphics.drawString(this.rightLabel, width - 3, height - lineHeight, Graphics.TOP | Graphics.RIGHT);
               return;
            }
            break;
         case 2:
            // Shift binds more loosely than subtraction. Example: height 208 and lineHeight 14
            // give y = (208 - 28) >> 1 = 90, which centers the two lines.
            y = height - (lineHeight << 1) >> 1;
            graphics.drawString(text = "正在发送短消息", width - font.stringWidth(text) >> 1, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text = "请稍候...", width - font.stringWidth(text) >> 1, y + lineHeight, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            y = height - lineHeight >> 1;
            text = sent?"短信发送成功":"短信发送失败";
            graphics.drawString(text, width - font.stringWidth(text) >> 1, y, Graphics.TOP | Graphics.LEFT);
            // The confirm label is drawn at a fixed position rather than one derived from height.
            graphics.drawString("确定", 0, 130, Graphics.TOP | Graphics.LEFT);
      }

   }
}
