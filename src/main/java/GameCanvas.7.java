import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas {
  protected static final Font smallFont = Font.getFont(0, 0, 8);

  public static final byte keyDigitA = 53;

  protected static final byte SCRIPT_ID = 18;

  protected static final byte TAB_TREASURE = 21;

  protected static final byte screenDetail = 47;

  protected static final byte TAB_ITEM = 48;

  static byte currentScreen = (byte)-3;

  static byte backScreen = (byte)-3;

  static int animStep = 0;

  public static boolean soundOn = true;

  Game game;

  static SoundPlayer dialogHelper = new SoundPlayer();

  byte equipIndex;

  byte equipCount;

  static boolean canLearn;

  byte itemCursor;

  byte itemCount;

  byte columnCursor;

  byte columnCount;

  byte menuIndex;

  byte confirmCursor;

  byte menuCursor;

  byte selectedIndex;

  byte tempIndex;

  byte[][] cellLayout;

  byte buyQuantity;

  byte itemIndex;

  byte bonus;

  byte actionCursor;

  byte messageTick;

  byte messageDuration;

  byte frameCount;

  static byte listCursor;

  static byte listSize;

  static boolean reloadRequested = false;

  private int maxCursor;

  static boolean actionHeld;

  boolean busy;

  byte dropRate;

  int pixelOffset;

  boolean gameOver;

  boolean recordLoaded;

  static int lastSave = 0;

  /**
   * Key dispatcher driven by the current screen id. Each screen reads only the key codes it lists
   * and ignores the rest. Negative codes are device soft and navigation keys, and 48 to 56 are the
   * digit keys, so most actions accept both forms.
   */
  public void keyPressed(int keyCode) {
    // While busy is set, every key is dropped before actionHeld is touched, so no screen sees
    // input during that time.
    if (this.busy)
      return; 
    // Set for any key that gets past the busy check, including keys the current screen then
    // ignores.
    actionHeld = true;
    switch (currentScreen) {
      case -2:
        setScreen((byte)12);
        return;
      case 5:
      case 6:
        switch (keyCode) {
          case -3:
          case 52:
            if ((animStep > 0))
              animStep = animStep - 1;
            break;
          case -4:
          case 54:
            // maxCursor bounds the page index from above. If maxCursor is 0 or 1, the right key
            // never advances.
            if ((animStep < this.maxCursor - 1))
              animStep = animStep + 1;
            break;
          case -7:
            setScreen(backScreen);
            break;
        } 
        return;
      case 3:
        switch (keyCode) {
          case -1:
          case 50:
            // Wraps through the five entries 0 to 4, so up from 0 goes to 4.
            animStep = (animStep == 0) ? 4 : (animStep - 1);
            break;
          case -2:
          case 56:
            animStep = (animStep == 4) ? 0 : (animStep + 1);
            break;
          case 53:
          case -6:
          case -5:
            switch (animStep) {
              case 0:
                setScreen((byte)7);
                break;
              case 1:
                setScreen((byte)11);
                break;
              case 2:
                setScreen((byte)5);
                break;
              case 3:
                setScreen((byte)4);
                break;
              case 4:
                setScreen((byte)-51);
                break;
            } 
            break;
        } 
        return;
      case -3:
        OrderClient.handleKey(keyCode);
        return;
      case -51:
        switch (keyCode) {
          case -6:
          case -5:
          case 53:
            setScreen((byte)21);
            break;
          case -7:
            setScreen(backScreen);
            break;
        } 
        return;
      case 0:
        // The intro screen takes no key until frameCount reaches 38. This case uses break instead
        // of return, so it falls through the end of the switch and reaches the end of the method.
        if (this.frameCount >= 38) {
          setScreen((byte)2);
          break;
        } 
        return;
      case 2:
        switch (keyCode) {
          case -3:
          case 52:
            // The title menu has seven entries, 0 to 6, and left/right wraps at both ends.
            animStep = (animStep == 0) ? 6 : (animStep - 1);
            break;
          case -4:
          case 54:
            animStep = (animStep == 6) ? 0 : (animStep + 1);
            break;
          case 53:
          case -6:
          case -5:
            switch (animStep) {
              case 0:
                // gameOver acts as the flag that a save exists. recordLoaded and game.dirty are
                // set after loadGame so that the next screen redraws from the loaded state.
                if (this.gameOver) {
                  loadGame();
                  this.recordLoaded = true;
                  this.game.dirty = true;
                  setScreen((byte)1);
                  return;
                } 
                showMessage("没有可读取的存档！", 1);
                return;
              case 1:
                setScreen((byte)13);
                return;
              case 2:
                GameMIDlet.instance.openBrowser();
                return;
              case 3:
                setScreen((byte)4);
                return;
              case 4:
                setScreen((byte)5);
                return;
              case 5:
                setScreen((byte)6);
                return;
              case 6:
                setScreen((byte)70);
                return;
            } 
            return;
        } 
        return;
      case 7:
        // The game sees every key first. The 0 key and the left soft key then open menus only
        // while the game is not paused.
        this.game.handleKey(keyCode);
        switch (keyCode) {
          case 48:
            if (!this.game.paused) {
              setScreen((byte)25);
              // Reset the pause menu to its first entry each time it opens.
              this.bonus = 0;
            } 
            return;
          case -6:
            if (!this.game.paused)
              setScreen((byte)3); 
            return;
        } 
        return;
      case 8:
        setScreen((byte)21);
        return;
      case 22:
        this.game.handleSecondaryKey(keyCode);
        return;
      case 9:
        switch (keyCode) {
          case -7:
            // Returns to the screen saved in dropRate. Music is chosen from that screen id: track
            // 1 for screen 22, track 0 otherwise.
            currentScreen = this.dropRate;
            if (soundOn)
              SoundPlayer.play((currentScreen == 22) ? 1 : 0); 
            return;
        } 
        return;
      case 25:
        switch (keyCode) {
          case -2:
          case 56:
            // bonus is the pause-menu row, 0 to 3, and wraps in both directions.
            this.bonus = (byte)((this.bonus == 3) ? 0 : (this.bonus + 1));
            return;
          case -1:
          case 50:
            this.bonus = (byte)((this.bonus == 0) ? 3 : (this.bonus - 1));
            return;
          case -4:
          case 54:
            // Cycles the selected party member through slotCount entries. slotCount must be at
            // least 1, or the wrap value becomes -1.
            Game.cursorIndex = (byte)((Game.cursorIndex == Game.slotCount - 1) ? 0 : (Game.cursorIndex + 1));
            return;
          case -3:
          case 52:
            Game.cursorIndex = (byte)((Game.cursorIndex == 0) ? (Game.slotCount - 1) : (Game.cursorIndex - 1));
            return;
          case -6:
          case -5:
          case 53:
            switch (this.bonus) {
              case 0:
                setScreen((byte)26);
                this.equipIndex = 0;
                return;
              case 1:
                setScreen((byte)30);
                this.columnCursor = 0;
                this.pixelOffset = 0;
                return;
              case 2:
                setScreen((byte)31);
                this.menuIndex = 0;
                this.pixelOffset = 0;
                return;
              case 3:
                setScreen((byte)46);
                this.itemCursor = 0;
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)7);
            return;
        } 
        return;
      case 26:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            // With an empty list, confirm does nothing, so no action menu opens on a missing row.
            if (this.equipCount != 0) {
              setScreen((byte)27);
              this.actionCursor = 0;
            } 
            return;
          case -2:
          case 56:
            // Clamped list movement: down stops at equipCount - 1 instead of wrapping. If
            // equipCount is 0, this yields -1 on the first press from 0. The confirm guard above
            // keeps that index from being used.
            this.equipIndex = (byte)((this.equipIndex == this.equipCount - 1) ? (this.equipCount - 1) : (this.equipIndex + 1));
            return;
          case -1:
          case 50:
            this.equipIndex = (byte)((this.equipIndex == 0) ? 0 : (this.equipIndex - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      case 27:
        switch (keyCode) {
          case -2:
          case 56:
            this.actionCursor = (byte)((this.actionCursor == 2) ? 0 : (this.actionCursor + 1));
            return;
          case -1:
          case 50:
            this.actionCursor = (byte)((this.actionCursor == 0) ? 2 : (this.actionCursor - 1));
            return;
          case 53:
          case -6:
          case -5:
            switch (this.actionCursor) {
              case 0:
                showGearDetail();
                break;
              case 1:
                // The description is built before the switch to the text screen, so screen 28
                // shows this item. Screen 28 returns to backScreen on any key.
                GearData.buildDescription(GearData.slots[this.equipIndex]);
                setScreen((byte)28);
                break;
              case 2:
                setScreen((byte)29);
                break;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)26);
            return;
        } 
        return;
      case 28:
        setScreen(backScreen);
        return;
      case 29:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            // After a row is removed, the cursor steps back one so that it stays inside the
            // shorter list, for example 3 rows at index 2 become 2 rows at index 1.
            GearData.removeRow(this.equipIndex, GearData.slots);
            setScreen((byte)26);
            this.equipIndex = (byte)((this.equipIndex == 0) ? 0 : (this.equipIndex - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)26);
            return;
        } 
        return;
      case 30:
        switch (keyCode) {
          case -2:
          case 56:
            // Moving the row resets pixelOffset so that the new row's scrolled text starts from
            // its beginning.
            this.columnCursor = (byte)((this.columnCursor == this.columnCount - 1) ? (this.columnCount - 1) : (this.columnCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.columnCursor = (byte)((this.columnCursor == 0) ? 0 : (this.columnCursor - 1));
            this.pixelOffset = 0;
            return;
          case -4:
          case 54:
            // Right scrolls the text back by 3 pixels and stops at 0, for example 7 becomes 4,
            // then 1, then 0.
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
          case 53:
          case -6:
          case -5:
            confirmSelection();
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      case 31:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            // Skill slots form a 2-column by 3-row grid indexed 0 to 5. A slot whose first cell is
            // 0 is empty and cannot be opened.
            if (this.game.actors[Game.slotOrder[Game.cursorIndex]].cellLayout[this.menuIndex][0] != 0) {
              setScreen((byte)32);
              this.confirmCursor = 0;
            } 
            return;
          case -2:
          case 56:
            // Up/down move by a whole row of two. menuIndex / 2 is the row number, so the move is
            // refused on the bottom row (2) or the top row (0).
            this.menuIndex = (byte)((this.menuIndex / 2 == 2) ? this.menuIndex : (this.menuIndex + 2));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.menuIndex = (byte)((this.menuIndex / 2 == 0) ? this.menuIndex : (this.menuIndex - 2));
            this.pixelOffset = 0;
            return;
          case -3:
          case 52:
            // Left/right step through the 0 to 5 index linearly, so they can cross from the end of
            // one row to the start of the next.
            this.menuIndex = (byte)((this.menuIndex == 0) ? 0 : (this.menuIndex - 1));
            this.pixelOffset = 0;
            return;
          case -4:
          case 54:
            this.menuIndex = (byte)((this.menuIndex == 5) ? 5 : (this.menuIndex + 1));
            this.pixelOffset = 0;
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      case 33:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            GearData.removeRow(this.menuIndex, this.game.actors[Game.slotOrder[Game.cursorIndex]].cellLayout);
            setScreen((byte)31);
            // Same cursor step-back as equipment removal, applied to the actor's skill grid.
            this.menuIndex = (byte)((this.menuIndex == 0) ? 0 : (this.menuIndex - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)31);
            return;
        } 
        return;
      case 32:
        switch (keyCode) {
          case 56:
          case 50:
          case -1:
          case -2:
            // A two-option confirm in which any vertical key toggles between 0 and 1.
            this.confirmCursor = (byte)((this.confirmCursor == 0) ? 1 : 0);
            return;
          case 53:
          case -6:
          case -5:
            switch (this.confirmCursor) {
              case 0:
                // Learning runs only when canLearn is set. Otherwise confirm does nothing and the
                // screen stays put.
                if (canLearn)
                  learnSkill(); 
                return;
              case 1:
                setScreen((byte)33);
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)31);
            return;
        } 
        return;
      case 12:
        switch (keyCode) {
          case -6:
            // The sound prompt: the left soft key turns sound on and starts track 0, and the right
            // soft key leaves it off. Both continue to screen 20.
            soundOn = true;
            SoundPlayer.play(0);
            setScreen((byte)20);
            return;
          case -7:
            soundOn = false;
            setScreen((byte)20);
            return;
        } 
        return;
      case 13:
        switch (keyCode) {
          case -6:
            // dirty is set after restart, so the new game is drawn fresh on screen 1.
            this.game.restart();
            setScreen((byte)1);
            this.game.dirty = true;
            return;
          case -7:
            setScreen((byte)2);
            return;
        } 
        return;
      case 20:
        // The splash screen ignores keys until animStep reaches 5.
        if (animStep >= 5)
          setScreen((byte)2); 
        return;
      case 34:
        switch (keyCode) {
          case -2:
          case 56:
            this.menuCursor = (byte)((this.menuCursor == 2) ? 2 : (this.menuCursor + 1));
            return;
          case -1:
          case 50:
            this.menuCursor = (byte)((this.menuCursor == 0) ? 0 : (this.menuCursor - 1));
            return;
          case 53:
          case -6:
          case -5:
            switch (this.menuCursor) {
              case 0:
                setScreen((byte)35);
                this.tempIndex = 0;
                return;
              case 1:
                setScreen((byte)37);
                this.equipIndex = 0;
                return;
              case 2:
                setScreen((byte)7);
                return;
            } 
            return;
        } 
        return;
      case 35:
        switch (keyCode) {
          case -2:
          case 56:
            // The shop stock list has fixed indices 0 to 11, and the cursor clamps at both ends.
            this.tempIndex = (byte)((this.tempIndex == 11) ? 11 : (this.tempIndex + 1));
            return;
          case -1:
          case 50:
            this.tempIndex = (byte)((this.tempIndex == 0) ? 0 : (this.tempIndex - 1));
            return;
          case 53:
          case -6:
          case -5:
            setScreen((byte)36);
            this.selectedIndex = 0;
            return;
          case -7:
          case -11:
            setScreen((byte)34);
            return;
        } 
        return;
      case 36:
        switch (keyCode) {
          case 56:
          case 50:
          case -1:
          case -2:
            this.selectedIndex = (byte)((this.selectedIndex == 0) ? 1 : 0);
            return;
          case 53:
          case -6:
          case -5:
            switch (this.selectedIndex) {
              case 0:
                buyItem();
                return;
              case 1:
                // tempIndex picks the shop row from cellLayout, so cellLayout must hold at least
                // 12 rows.
                GearData.buildDescription(this.cellLayout[this.tempIndex]);
                setScreen((byte)28);
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)35);
            return;
        } 
        return;
      case 37:
        switch (keyCode) {
          case -2:
          case 56:
            this.equipIndex = (byte)((this.equipIndex == this.equipCount - 1) ? (this.equipCount - 1) : (this.equipIndex + 1));
            return;
          case -1:
          case 50:
            this.equipIndex = (byte)((this.equipIndex == 0) ? 0 : (this.equipIndex - 1));
            return;
          case 53:
          case -6:
          case -5:
            if (this.equipCount != 0) {
              setScreen((byte)38);
              this.selectedIndex = 0;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)34);
            // Leaving the sell list resets the shop menu cursor to its first entry.
            this.menuCursor = 0;
            return;
        } 
        return;
      case 38:
        switch (keyCode) {
          case 56:
          case 50:
          case -1:
          case -2:
            this.selectedIndex = (byte)((this.selectedIndex == 0) ? 1 : 0);
            return;
          case 53:
          case -6:
          case -5:
            switch (this.selectedIndex) {
              case 0:
                sellEquipment();
                return;
              case 1:
                GearData.buildDescription(GearData.slots[this.equipIndex]);
                setScreen((byte)28);
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)37);
            return;
        } 
        return;
      case 39:
        switch (keyCode) {
          case -2:
          case 56:
            this.menuCursor = (byte)((this.menuCursor == 2) ? 2 : (this.menuCursor + 1));
            return;
          case -1:
          case 50:
            this.menuCursor = (byte)((this.menuCursor == 0) ? 0 : (this.menuCursor - 1));
            return;
          case 53:
          case -6:
          case -5:
            switch (this.menuCursor) {
              case 0:
                setScreen((byte)40);
                this.tempIndex = 0;
                return;
              case 1:
                setScreen((byte)42);
                this.columnCursor = 0;
                return;
              case 2:
                setScreen((byte)7);
                return;
            } 
            return;
        } 
        return;
      case 40:
        switch (keyCode) {
          case -2:
          case 56:
            // The buy list is clamped to indices 0 to 8. Note that it moves columnCursor even
            // though screen 39 reset tempIndex on entry.
            this.columnCursor = (byte)((this.columnCursor == 8) ? 8 : (this.columnCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.columnCursor = (byte)((this.columnCursor == 0) ? 0 : (this.columnCursor - 1));
            this.pixelOffset = 0;
            return;
          case 53:
          case -6:
          case -5:
            setScreen((byte)41);
            this.buyQuantity = 0;
            return;
          case -7:
          case -11:
            setScreen((byte)39);
            this.menuCursor = 0;
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
        } 
        return;
      case 41:
        switch (keyCode) {
          case -4:
          case 54:
            // The quantity runs from 0 up to itemIndex inclusive, with no wrap, so itemIndex is
            // the maximum that can be chosen.
            this.buyQuantity = (byte)((this.buyQuantity == this.itemIndex) ? this.itemIndex : (this.buyQuantity + 1));
            return;
          case -3:
          case 52:
            this.buyQuantity = (byte)((this.buyQuantity == 0) ? 0 : (this.buyQuantity - 1));
            return;
          case 53:
          case -6:
          case -5:
            buyItems();
            return;
          case -7:
          case -11:
            setScreen((byte)40);
            this.pixelOffset = 0;
            return;
        } 
        return;
      case 42:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            if (this.columnCount != 0) {
              setScreen((byte)43);
              this.buyQuantity = 0;
            } 
            return;
          case -2:
          case 56:
            this.columnCursor = (byte)((this.columnCursor == this.columnCount - 1) ? (this.columnCount - 1) : (this.columnCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.columnCursor = (byte)((this.columnCursor == 0) ? 0 : (this.columnCursor - 1));
            this.pixelOffset = 0;
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
          case -7:
          case -11:
            setScreen((byte)39);
            this.menuCursor = 0;
            return;
        } 
        return;
      case 43:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            sellStack();
            return;
          case -4:
          case 54:
            this.buyQuantity = (byte)((this.buyQuantity == this.itemIndex) ? this.itemIndex : (this.buyQuantity + 1));
            return;
          case -3:
          case 52:
            this.buyQuantity = (byte)((this.buyQuantity == 0) ? 0 : (this.buyQuantity - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)42);
            this.pixelOffset = 0;
            return;
        } 
        return;
      case 4:
        switch (keyCode) {
          case 52:
          case 54:
          case 56:
          case 50:
          case -1:
          case -2:
          case -3:
          case -4:
          case -6:
            // On the settings screen, every direction key and the left soft key toggle sound. Only
            // the back keys leave.
            soundOn = !soundOn;
            return;
          case -7:
          case -11:
            setScreen(backScreen);
            return;
        } 
        return;
      case 10:
      case 24:
        switch (keyCode) {
          case 56:
          case -2:
            // The scroll position stops at listSize - 2, which is clamped to 0, so at most two
            // lines stay visible at the end. A list of 0 to 2 lines never scrolls.
            listCursor = (byte)((listCursor == Math.max(listSize - 2, 0)) ? Math.max(listSize - 2, 0) : (listCursor + 1));
            return;
          case 50:
          case -1:
            listCursor = (byte)((listCursor == 0) ? 0 : (listCursor - 1));
            return;
          case 53:
          case -5:
            // Confirm asks for the list to be reloaded and rewinds both the animation step and the
            // scroll to the top.
            reloadRequested = true;
            animStep = 0;
            listCursor = 0;
            return;
        } 
        return;
      case 48:
        switch (keyCode) {
          case -6:
          case -5:
          case 53:
            // The service costs 50 gold, which is deducted only when the balance covers it.
            // Otherwise the player returns to the map with a message.
            if (Game.gold >= 50) {
              setScreen((byte)49);
              Game.gold -= 50;
            } else {
              setScreen((byte)7);
              showMessage("您的钱不够", 1);
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)7);
            return;
        } 
        return;
      case 45:
        // Any key dismisses the event: the message timers are cleared and pendingEvent is dropped
        // so that it does not fire again.
        this.messageTick = 0;
        this.messageDuration = 0;
        setScreen((byte)44);
        Game.pendingEvent = null;
        return;
      case 46:
        switch (keyCode) {
          case -2:
          case 56:
            this.itemCursor = (byte)((this.itemCursor == this.itemCount - 1) ? (this.itemCount - 1) : (this.itemCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.itemCursor = (byte)((this.itemCursor == 0) ? 0 : (this.itemCursor - 1));
            this.pixelOffset = 0;
            return;
          case 53:
          case -5:
          case -6:
            if (this.itemCount != 0)
              screenMenu(this.itemCursor); 
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      case 70:
        switch (keyCode) {
          case -5:
          case -6:
          case 53:
            setScreen(backScreen);
            return;
          case -7:
            setScreen((byte)71);
            return;
        } 
        return;
      case 71:
        switch (keyCode) {
          case -5:
          case -6:
          case 53:
            GameMIDlet.instance.openBrowser();
            // The browser is opened before the exit, so the request is made while the application
            // is still running.
            GameMIDlet.exitApp();
            return;
          case -7:
            GameMIDlet.exitApp();
            return;
        } 
        return;
      case 51:
      case 53:
        switch (keyCode) {
          case -5:
          case -6:
          case 53:
            setScreen((byte)52);
            return;
          case -7:
            GameMIDlet.exitApp();
            return;
        } 
        return;
      case 52:
        switch (keyCode) {
          case -7:
            if (lastSave == 0)
              return; 
            return;
        } 
        return;
    } 
  }
}
