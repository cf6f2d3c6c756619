/*
 * Runs the startup screens as a state machine on the static state: 1 is the locale menu, 3 the
 * client logo, 2 the other logo, 5 the sound prompt and 4 the title. The constructor starts at 1,
 * or skips to 3 or 2 when a locale is already set. paint advances the timed logos from 3 to 2 to
 * 5, and onKey handles the menu, the sound choice and leaving the title. Each state change sets
 * state first, then calls releaseResources and loadResources, so both act on the new state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class IntroScreen extends Engine {

   private Game game;
   private GameCanvas canvas;
   private MenuList menu;
   private int elapsed;
   /**
    * Milliseconds each timed logo stays up, summed from Clock deltas.
    */
   private int duration = 3600;
   public static byte state;
   private Image logo;
   private Image footer;
   private int[] localeNameIds;
   private static int blinkTick = 0;
   private static int blinkPeriod = 20;

   /**
    * Interrupted calls keep everything. Otherwise the images are dropped, and the menu survives
    * only when the new state is 1; in any other state it is cleared and menuIndex goes back to 0.
    */
   public final void releaseResources(boolean interrupted) {
      if (interrupted) {
         return;
      }

      if (this.logo != null) {
         this.logo = null;
      }
      if (this.footer != null) {
         this.footer = null;
      }
      if (GameCanvas.backgroundImage != null) {
    	  GameCanvas.backgroundImage = null;
      }

      if (state == 1) {
         if (this.menu == null)
            this.menu = new MenuList(this.game, GameMIDlet.localeNameIds.length);
      }
      else {
         if (this.menu != null) {
            this.menu.clear();

            this.menu = null;
         }
         Game.menuIndex = 0;
      }

   }

   public final void loadResources(boolean interrupted)
   {
      // The clock is reset even on an interrupted call.
      Game.timer.reset();
      if (interrupted) {
         return;
      }

      if (state == 1) {
         if (this.menu == null) {
            this.menu = new MenuList(this.game, GameMIDlet.localeNameIds.length);
         }
         this.localeNameIds = GameMIDlet.localeNameIds;

         int i = this.localeNameIds.length;

         this.menu.init(6, 11);
         this.menu.computeLayout(i);

         // The locale name ids serve as the menu's item ids, one row per listed locale.
         this.menu.setItem(state, this.localeNameIds, null, -1, -1, i, -1, -1, -1, -1);

         this.menu.layoutItems(state, this.localeNameIds, i);
      }
      else if (state == 2) {
         if (this.logo == null) {
            // State 2 shows image 30720, state 3 image 29696 and state 4 logo 3073 over footer
            // 3072.
            this.logo = ImageLoader.loadImage(30720);
         }
         ImageLoader.finishLoading();
      }
      else if (state == 3) {
         if (this.logo == null) {
            this.logo = ImageLoader.loadImage(29696);
         }
         ImageLoader.finishLoading();
      }
      else {
         // State 5 loads no image but still calls finishLoading; states outside 1 to 5 return
         // without it.
         if (state != 5) {
            if (state != 4) {
               return;
            }

            if (this.logo == null) {
               this.logo = ImageLoader.loadImage(3073);
            }

            if (this.footer == null) {
               this.footer = ImageLoader.loadImage(3072);
            }

         }
         ImageLoader.finishLoading();
      }

   }

   public final void paint(Graphics g)
   {
      switch (state) {
      case 1:
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, Game.width, Game.height);
         this.menu.paintItems(g, state);
         this.game.drawSoftKeys(-1, -1, g);
         break;
      case 2:
         Game.timer.update();
         // Deltas over 1000 ms are not counted, so a stall cannot skip the logo; reaching 3600
         // takes at least four frames.
         this.elapsed = (Game.timer.getDelta() > 1000 ? this.elapsed : this.elapsed + Game.timer.getDelta());

         // Once the time is up, moves to the sound prompt (5) and returns without drawing this
         // frame.
         if (this.elapsed >= this.duration) {
            this.elapsed = 0;
            state = 5;
            releaseResources(false);
            loadResources(false);
            return;
         }
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, Game.width, Game.height);
         g.drawImage(this.logo, Game.width >> 1, Game.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
         break;
      case 3:
         Game.timer.update();
         this.elapsed = (Game.timer.getDelta() > 1000 ? this.elapsed : this.elapsed + Game.timer.getDelta());

         // The client logo leads to the other logo, so with it enabled the order is 3, 2, then 5.
         if (this.elapsed >= this.duration) {
            this.elapsed = 0;
            state = 2;
            releaseResources(false);
            loadResources(false);
            return;
         }
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, Game.width, Game.height);
         g.drawImage(this.logo, Game.width >> 1, Game.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
         break;
      case 5:
         g.setColor(0);
         g.fillRect(0, 0, Game.width, Game.height);

         GameCanvas.font.setFrames(GameCanvas.frames);

         // Text 9 is centred and drawn textOffset above the middle, with soft key labels 2 and 3.
         GameCanvas.font.drawString(g, GameCanvas.textTable.getString(9), Game.width >> 1, (Game.height >> 1) - Game.textOffset, Graphics.TOP | Graphics.HCENTER);

         this.game.drawSoftKeys(2, 3, g);

         break;
      case 4:
         g.setColor(0);
         g.fillRect(0, 0, Game.width, Game.height);

         g.drawImage(this.logo, Game.width >> 1, Game.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

         // blinkTick cycles through 0..20. The prompt text is drawn only in the upper half of the
         // cycle, so it blinks.
         if (blinkTick < blinkPeriod)
            blinkTick += 1;
         else {
            blinkTick = 0;
         }

         g.setColor(0);
         // Clears the footer strip before drawing the footer anchored at the bottom centre.
         g.fillRect(0, Game.height - this.footer.getHeight(), Game.width, this.footer.getHeight());

         g.drawImage(this.footer, Game.width >> 1, Game.height, Graphics.BOTTOM | Graphics.HCENTER);

         // blinkTick runs 0 to 20, so 0 to 9 skip the prompt and 10 to 20 draw it: 11 of every 21
         // frames.
         if (blinkTick < blinkPeriod >> 1) break;
         // The subtraction binds before >> 1, so x is (width - textWidth) / 2, centring the text
         // just above the footer.
         GameCanvas.font.drawString(g, GameCanvas.textTable.getString(57), Game.width - GameCanvas.font.stringWidth(GameCanvas.textTable.getString(57)) >> 1, Game.height - this.footer.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

         break;
      } } protected final void onKey(int key) {
         switch (state) {
         case 1:
            // menuIndex is the absolute row, the on-screen selection plus the first visible row:
            // selection 2 with row 3 on top gives locale 5.
            Game.menuIndex = GameCanvas.selectedIndex + this.menu.rowIndex[0];
            switch (key) {
            case 1:
            case 18:
               this.menu.scrollUp(state);
               break;
            case 6:
            case 24:
               this.menu.scrollDown(state);
               break;
            case 21:
            case 27:
               // The row indexes localeNameIds through getLocaleResId, so text table and language
               // follow the chosen locale; then the client logo shows if enabled, else the other
               // logo.
               GameCanvas.textTable = ImageLoader.loadTextTable(GameMIDlet.getLocaleResId(Game.menuIndex));

               this.canvas.loadLanguage(GameMIDlet.getLocaleResId(Game.menuIndex));
               if (GameMIDlet.clientLogoEnabled)
                  state = 3;
               else {
                  state = 2;
               }
               // For the new logo state this clears the menu and loads that state's image.
               releaseResources(false);
               loadResources(false);
            }
            break;
         case 5:
            switch (key) {
            case 27:
               // Both soft keys move to the title screen. Only this key sets GameCanvas.soundOn
               // and starts effect 0.
               Game.soundTextId = 10;
               GameCanvas.soundOn = true;

               this.elapsed = 0;
               state = 4;

               releaseResources(false);
               loadResources(false);

               this.canvas.startEffect((byte)0);
               break;
            // Sound off stores text id 11 and goes to the title without starting an effect.
            case 29:
               GameCanvas.soundOn = false;
               Game.soundTextId = 11;

               // elapsed restarts so later timing starts from zero.
               this.elapsed = 0;
               state = 4;

               releaseResources(false);
               loadResources(false);
               break;
            }
            break;
         case 4:
            switch (key) {
            case 21:
               // Leaves the intro for screen 1 and restarts effect 0. The state leaves 4 as a tap
               // does, so GameCanvas stops sending taps to the title.
               state = 10;
               Engine.switchTo(1,true);
               Game.mode = 1;
               this.canvas.stopEffects();
               this.canvas.startEffect((byte)0);
               break;
            }
            break;
         }
   }

   public IntroScreen()
   {
      this.canvas = GameCanvas.instance;

      // Turns on FrameTimer with a 70 ms delay before any screen is shown.
      FrameTimer.enabled = true;FrameTimer.frameDelay = 70L;

      this.elapsed = 0;
      // Engine.currentGame must be a Game, or the cast throws.
      this.game = ((Game)Engine.currentGame);

      state = 1;
      Game.menuIndex = 0;
      // GameMIDlet.start sets locale only when a single locale is listed, so row 0 is that locale
      // and the menu is skipped.
      if (GameMIDlet.locale != null) {
         GameCanvas.textTable = ImageLoader.loadTextTable(GameMIDlet.getLocaleResId(0));

         this.canvas.loadLanguage(GameMIDlet.getLocaleResId(0));
         if (GameMIDlet.clientLogoEnabled)
            state = 3;
         else
            state = 2;
      }
   }
}
