/*
 * Runs a blocking shop screen for buying or selling items. The run loop polls the keys every 100
 * ms, updates the cursor, scroll and quantity, redraws the whole screen and flushes it. Mode 1
 * lists the items passed in at price times rate. Mode 2 rebuilds the list from the inventory's
 * tradable, sellable items and shows price divided by rate. Drawing also updates state: drawing
 * the list sets selectedItem and reloads selectedCount from the inventory, and the hero panel,
 * description and count text read these, so the list must be drawn first in each frame. Confirming
 * a trade opens a nested yes/no loop that waits for fire and then changes money and inventory.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class TradeScreen {

    /**
     * 1 - 购买  
     * 2 - 出售
     */
    public int mode;
    /**
     * 对应的价格系数
     */
    public int rate;

    /**
     * Everything is drawn into gfx, and nothing reaches the screen until canvas.flushGraphics() is
     * called.
     */
    public GameCanvas canvas;
    public Graphics gfx;
    /**
     * Holds only the speaker portrait and the buy background. It is painted first in every frame
     * as the backdrop.
     */
    public LayerManager layers;

    public Sprite speakPortrait;
    public Sprite buyBackground;
    public Sprite itemIcon;
    public Sprite cursor;
    public Sprite yesNoCursor;
    public Sprite moneyFrame;
    /**
     * A ten-frame strip where frame n shows digit n. Its frame width is also the step used to move
     * left between digits for the add and del strips.
     */
    public Sprite digitSprites;
    public Sprite addDigits;
    public Sprite delDigits;
    /**
     * A face sprite stays null when the party has no hero at that index, and drawHeroes skips null
     * faces.
     */
    public Sprite heroFace0;
    public Sprite heroFace1;
    public Sprite heroFace2;
    public Sprite arrow;
    /**
     * Uses the same image as arrow, rotated 90 degrees. Frames 0 and 1 are drawn on either side of
     * the quantity on the selected row.
     */
    public Sprite arrowFlipped;
    public Sprite attackIcon;
    public Sprite defenseIcon;
    public Sprite addIcon;
    public Sprite delIcon;
    public Sprite equippedIcon;
    public Image frameRight;
    public Image frameLeft;

    /**
     * cursorIndex is an absolute index into items and scrollOffset is the index of the first
     * visible row, so visible row r shows items[scrollOffset + r].
     */
    public int cursorIndex;
    public int scrollOffset;
    public Item selectedItem;
    /**
     * Cell 0 holds the item id of the matching inventory slot, or 0 when none is held. Cell 1
     * holds the count shown in the price text.
     */
    public int[] selectedCount = new int[2];

    public Vector items;
    public Vector heroList;
    public Hero[] heroes;
    /**
     * The amount to trade, kept in 0..9 by LEFT and RIGHT so that one digit fits beside the
     * cursor. It is reset to 0 whenever the cursor moves.
     */
    public int quantity;

    /**
     * Also used as the line spacing for wrapped messages.
     */
    public int rowHeight = 18;

    /**
     * Written in place by drawPriceText and updatePriceText, so after the first draw the
     * characters at and after the slash hold the count digits.
     */
    public char[] priceChars = Strings.priceText();
    public char[] poorMessage = Strings.poorText();
    public char[] partialMessage = Strings.partialText();
    public char[] noCountMessage = Strings.noCountText();

    /**
     * Cells 0 to 9 supply the count digits. Cell 10 is written over both cells around the slash
     * before the count is filled in.
     */
    public char[] digitChars = Strings.digitChars();

    public String speakerName;
    public String speakerImageName;
    public int rowCount = 5;

    /**
     * Screen positions use a 176 by 220 layout moved by Util.offsetX and Util.offsetY.
     */
    public int yesLabelX = 92 + Util.offsetX;
    public int noLabelX = 132 + Util.offsetX;
    public int optionY = 199 + Util.offsetY;
    public int yesCursorX = 70 + Util.offsetX;
    public int noCursorX = 112 + Util.offsetX;

    public String buyLabel = Strings.buyLabel();
    public String sellLabel = Strings.sellLabel();
    public String emptyMessage = Strings.emptyMessage();
    public String yesLabel = Strings.yesLabel();
    public String noLabel = Strings.noLabel();

    public int buyLabelX = 52 + Util.offsetX;
    public int labelY = 180 + Util.offsetY;

    // 描述文字一行能显示的字符数
    public int visibleChars;

    /**
     * charsPerLine is the message width beside the portrait, scrollX is the current x of the
     * scrolling description, and messageX is the left edge that centres message lines.
     */
    public int charsPerLine;
    public int scrollX;
    public int messageX;

    /**
     * Cleared by GAME_C or by selling the last item, which ends run().
     */
    public boolean running = true;

    public int titleX = 6 + Util.offsetX;
    public int titleY = 2 + Util.offsetY;
    public int priceX = 160 + Util.offsetX;
    public int priceY = 8 + Util.offsetY;
    public int listIconX = 7 + Util.offsetX;
    public int listY = 65 + Util.offsetY;
    public int listPriceX = 130 + Util.offsetX;
    public int listPriceY = 68 + Util.offsetY;
    public int prevArrowX = 158 + Util.offsetX;
    public int prevArrowY = 58 + Util.offsetY;
    public int nextArrowX = 158 + Util.offsetX;
    public int nextArrowY = 152 + Util.offsetY;
    public int heroX = 6 + Util.offsetX;
    public int heroY = 27 + Util.offsetY;
    public int textLeft = 6 + Util.offsetX;
    public int textY = 156 + Util.offsetY;
    /**
     * Not offset, because the portrait lives in the layer manager, which is painted at the offset.
     */
    public int speakX = 5;
    public int speakY = 181;

    /**
     * Index one past the last '/' found in priceChars.
     */
    public int slashIndex;
    
    public TradeScreen(GameCanvas canvas, Graphics gfx, Vector items, int mode, int rate,
        String speakerImageName, String speakerName, String messagePrice, String messageNoCount,
        String messagePartial, String messagePoor) {
        this.canvas = canvas;
        this.gfx = gfx;

        this.items = items;
        this.mode = mode;

        this.rate = rate;
        this.speakerImageName = speakerImageName;
        this.speakerName = speakerName;
        // 覆盖默认字符串
        if (!messagePrice.equals("")) {
            priceChars = messagePrice.toCharArray();
        }
        if (!messageNoCount.equals("")) {
            noCountMessage = messageNoCount.toCharArray();
        }
        if (!messagePartial.equals("")) {
            partialMessage = messagePartial.toCharArray();
        }
        if (!messagePoor.equals("")) {
            poorMessage = messagePoor.toCharArray();
        }

        // Must run before the width calculations below, because they read speakPortrait.
        initSprites();

        // Number of description characters that fit the text box less an 8-pixel margin. For
        // example, a 168-pixel box with 12-pixel characters gives (168 - 8) / 12 = 13.
        visibleChars = (GameHost.instance.textBox.getWidth() - 8) / Util.charWidth;
        scrollX = textLeft;
        // With a 48-pixel portrait and 12-pixel characters this is (176 - 48 - 8) / 12 = 10
        // characters.
        charsPerLine = (176 - speakPortrait.getWidth() - 8) / Util.charWidth;
        // Centres the lines in the space right of the portrait. In the same example, 176 - 48 -
        // 120 leaves 8 pixels, half of which is 4, so messageX = offsetX + 52.
        messageX = Util.offsetX + speakPortrait.getWidth() + (176 - speakPortrait.getWidth() - charsPerLine * Util.charWidth) / 2;
    }

    private void initSprites() {
        Image digitImage = Util.loadImage("/images/transaction/number_money.png");
        // Splitting the width into ten frames lets setFrame(digit) pick a digit directly.
        digitSprites = new Sprite(digitImage, digitImage.getWidth() / 10, digitImage.getHeight());

        Image cursorImage = Util.loadImage("/images/transaction/cursor.png");
        cursor = new Sprite(cursorImage, cursorImage.getWidth(), cursorImage.getHeight());
        cursor.setPosition(Util.offsetX, listY);

        Image yesNoCursorImage = Util.loadImage("/images/transaction/yesnocursor.png");
        yesNoCursor = new Sprite(yesNoCursorImage, yesNoCursorImage.getWidth(), yesNoCursorImage.getHeight());

        Image itemIconImage = Util.loadImage("/images/transaction/icon.png");
        // Six frames, selected later by setFrame(item.type), so item types must be 0 to 5.
        itemIcon = new Sprite(itemIconImage, itemIconImage.getWidth() / 6, itemIconImage.getHeight());

        Image moneyFrameImage = Util.loadImage("/images/transaction/money_frame.png");
        moneyFrame = new Sprite(moneyFrameImage, moneyFrameImage.getWidth(), moneyFrameImage.getHeight());
        // Painted directly rather than through the layers, so the offset is added here.
        moneyFrame.setPosition(116 + Util.offsetX, 3 + Util.offsetY);

        Image speakImage = Util.loadImage("/images/speak/" + speakerImageName);
        speakPortrait = new Sprite(speakImage, speakImage.getWidth(), speakImage.getHeight());
        speakPortrait.setPosition(speakX, speakY);

        Image arrowImage = Util.loadImage("/images/transaction/arrow.png");
        arrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
        arrowFlipped = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
        // Rotated copy used for the quantity arrows on the selected row.
        arrowFlipped.setTransform(Sprite.TRANS_ROT90);

        Image atkImage = Util.loadImage("/images/transaction/atk.png");
        attackIcon = new Sprite(atkImage, atkImage.getWidth(), atkImage.getHeight());

        Image defImage = Util.loadImage("/images/transaction/def.png");
        defenseIcon = new Sprite(defImage, defImage.getWidth(), defImage.getHeight());

        Image addImage = Util.loadImage("/images/transaction/add.png");
        addIcon = new Sprite(addImage, addImage.getWidth(), addImage.getHeight());

        Image delImage = Util.loadImage("/images/transaction/del.png");
        delIcon = new Sprite(delImage, delImage.getWidth(), delImage.getHeight());

        Image equipImage = Util.loadImage("/images/transaction/equipment_using.png");
        equippedIcon = new Sprite(equipImage, equipImage.getWidth(), equipImage.getHeight());

        // heroList must be filled before the loop. The heroes array has three cells, so the party
        // is expected to hold at most three heroes.
        loadHeroes();
        heroes = new Hero[3];
        for (int heroIndex = 0; heroIndex < heroList.size(); heroIndex++) {
            heroes[heroIndex] = (Hero) heroList.elementAt(heroIndex);
            Image heroImage = Util.loadImage("/images/man/" + heroes[heroIndex].classInfo);
            switch (heroIndex) {
                case 0:
                    // The hero sheet is cut into 3 columns by 4 rows, and the default frame 0 is
                    // what appears. Faces sit 56 pixels apart.
                    heroFace0 = new Sprite(heroImage, heroImage.getWidth() / 3, heroImage.getHeight() / 4);
                    heroFace0.setPosition(heroX, heroY);
                    break;
                case 1:
                    heroFace1 = new Sprite(heroImage, heroImage.getWidth() / 3, heroImage.getHeight() / 4);
                    heroFace1.setPosition(heroX + 56, heroY);
                    break;
                case 2:
                    heroFace2 = new Sprite(heroImage, heroImage.getWidth() / 3, heroImage.getHeight() / 4);
                    heroFace2.setPosition(heroX + 112, heroY);
                    break;
                default:
                    break;
            }
        }

        Image buyBgImage = Util.loadImage("/images/transaction/buybackground.png");
        buyBackground = new Sprite(buyBgImage, buyBgImage.getWidth(), buyBgImage.getHeight());

        Image addNumImage = Util.loadImage("/images/transaction/number_addability.png");
        addDigits = new Sprite(addNumImage, addNumImage.getWidth() / 10, addNumImage.getHeight());

        Image delNumImage = Util.loadImage("/images/transaction/number_delability.png");
        delDigits = new Sprite(delNumImage, delNumImage.getWidth() / 10, delNumImage.getHeight());

        frameRight = Util.loadImage("/images/transaction/x168y154.png");
        frameLeft = Util.loadImage("/images/transaction/x0y154.png");

        layers = new LayerManager();
        // With MIDP's LayerManager the first appended layer is drawn on top, so the portrait
        // covers the background.
        layers.setViewWindow(0, 0, 176, 220);
        layers.append(speakPortrait);
        layers.append(buyBackground);
    }

    public final void run() {
        System.out.println("\u79a6");
        // Draws one frame before the loop so the screen appears before any key is read.
        switch (mode) {
            case 1: {
                render(true);
                canvas.flushGraphics();
                break;
            }
            case 2: {
                // Sell mode replaces the items argument with a list built from the inventory
                // slots, where slot[0] is an item id.
                items = new Vector();
                Vector itemSlots = RPGMIDlet.instance.inventory.slots;
                int[] slot = null;
                for (int slotIndex = 0; slotIndex < RPGMIDlet.instance.inventory.slotCount(); slotIndex++) {
                    slot = (int[]) itemSlots.elementAt(slotIndex);
                    Item item = ItemDb.get(slot[0]);
                    // Only items that are tradable and not unsellable can be sold.
                    if (!item.unsellable && item.tradable) {
                        items.addElement(item);
                    }
                }
                renderSell(true);
                canvas.flushGraphics();
                break;
            }
        }

        // Each pass handles one input reading and then redraws everything. The switches in the
        // input handlers compare the whole key bitmask, so holding two keys at once matches no
        // case.
        while (running) {

            switch (mode) {
                case 1: {
                    handleBuyInput();
                    render(true);
                    break;
                }
                case 2: {
                    handleSellInput();
                    renderSell(true);
                    break;
                }
            }

            canvas.flushGraphics();
            Util.sleep(100);
        }

    }

    private void drawSpeaker() {
        gfx.setColor(255, 255, 255);
        // Shows the speaker's name and the party's current money.
        gfx.drawString(speakerName, titleX, titleY, Graphics.TOP | Graphics.LEFT);
        moneyFrame.paint(gfx);
        drawDigits(RPGMIDlet.instance.inventory.money, priceX, priceY);
    }

    private void drawHeroes() {
        // Number x positions 54, 110 and 166 step by 56, the same spacing as the faces.
        if (heroFace0 != null) {
            drawHeroSlot(heroFace0, 0, 54);
        }
        if (heroFace1 != null) {
            drawHeroSlot(heroFace1, 1, 110);
        }
        if (heroFace2 != null) {
            drawHeroSlot(heroFace2, 2, 166);
        }
    }

    /**
     * For an equippable item (type not 5) that the hero's class allows, shows the attack change
     * (type 0) or defense change against the piece in the same slot. If the same item is equipped,
     * the equipped icon is shown instead. numberX is the x of the number: 54, 110 or 166.
     */
    private void drawHeroSlot(Sprite heroFace, int heroIndex, int numberX) {
        heroFace.paint(gfx);

        // The attack icon sits right of the face, and the defense icon sits below it by the icon
        // height plus 7 pixels.
        attackIcon.setPosition(heroFace.getX() + heroFace.getWidth(), heroFace.getY());
        attackIcon.paint(gfx);

        defenseIcon.setPosition(heroFace.getX() + heroFace.getWidth(), heroFace.getY() + attackIcon.getHeight() + 7);
        defenseIcon.paint(gfx);

        // Comparisons are skipped for type 5 and for heroes whose class is not in the item's
        // allowedClasses.
        if (selectedItem != null && selectedItem.type != 5 && hasItemType(heroes[heroIndex].classId, selectedItem)) {
            // Gets the item the hero has in the slot that matches the selected item's type.
            Item currentItem = findItemFor(heroes[heroIndex]);
            if (selectedItem.type == 0) {
                short currentAtk = 0;
                if (currentItem != null) {
                    currentAtk = currentItem.attack;
                    if (currentItem.id == selectedItem.id) {
                        equippedIcon.setPosition(attackIcon.getX() + attackIcon.getWidth(), attackIcon.getY());
                        equippedIcon.paint(gfx);

                        // Equipped copies change the count shown. If the bag holds none, the count
                        // becomes 1. Otherwise the inventory count is reloaded and, when buying,
                        // the equipped copy is added, so 2 in the bag plus one equipped shows 3.
                        if (selectedCount[0] == 0) {
                            selectedCount[0] = currentItem.id;
                            selectedCount[1] = 1;
                        } else {
                            selectItem();
                            if (mode == 1) {
                                selectedCount[1]++;
                            }
                        }
                    } else {
                        // Draws the gain over the current weapon. For example, attack 30 against
                        // 22 draws +8, and a weaker item draws a negative number with the minus
                        // icon.
                        drawNumber(selectedItem.attack - currentAtk, numberX + Util.offsetX, 32 + Util.offsetY);
                    }
                } else {
                    // With nothing in that slot, the item's full attack counts as the gain.
                    drawNumber(selectedItem.attack, numberX + Util.offsetX, 32 + Util.offsetY);
                }
            } else {
                // Types 1 to 4 are compared by defense in the same way, on the lower row.
                short currentDef = 0;
                if (currentItem != null) {
                    currentDef = currentItem.defense;
                    if (currentItem.id == selectedItem.id) {
                        equippedIcon.setPosition(defenseIcon.getX() + defenseIcon.getWidth(), defenseIcon.getY());
                        equippedIcon.paint(gfx);

                        if (selectedCount[0] == 0) {
                            selectedCount[0] = currentItem.id;
                            selectedCount[1] = 1;
                        } else {
                            selectItem();
                            if (mode == 1) {
                                selectedCount[1]++;
                            }
                        }
                    } else {
                        drawNumber(selectedItem.defense - currentDef, numberX + Util.offsetX, 50 + Util.offsetY);
                    }
                } else {
                    drawNumber(selectedItem.defense, numberX + Util.offsetX, 50 + Util.offsetY);
                }
            }
        }
    }

    private void drawItemList() {
        // Shows at most rowCount rows, and fewer when the list is shorter.
        int visibleCount = Math.min(items.size(), rowCount);

        for (int rowIndex = 0; rowIndex < visibleCount; rowIndex++) {
            Item item = (Item) items.elementAt(scrollOffset + rowIndex);

            // The row under the cursor is where selectedItem is set during buying. Heroes and the
            // description read it later in the same frame.
            if (cursorIndex == scrollOffset + rowIndex) {
                gfx.setColor(0xee, 0xfb, 0x04);
                drawCursor(rowIndex);
                selectedItem = item;
                selectItem();
            } else {
                gfx.setColor(0xff, 0xff, 0xff);
            }

            itemIcon.setFrame(item.type);
            itemIcon.setPosition(listIconX, listY + rowHeight * rowIndex);
            itemIcon.paint(gfx);
            // Buy price is base price times rate. For example, 25 times 2 shows 50.
            drawDigits(item.price * rate, listPriceX, listPriceY + rowHeight * rowIndex);
            gfx.drawString(item.name, listIconX + itemIcon.getWidth(), listY + rowHeight * rowIndex,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawCursor(int rowIndex) {
        cursor.setPosition(Util.offsetX, listY + rowIndex * rowHeight);
        cursor.paint(gfx);

        // Laid out from the right edge: arrow frame 0 at the edge, the quantity digit to its left,
        // and arrow frame 1 left of that.
        arrowFlipped.setFrame(0);
        arrowFlipped.setPosition(Util.offsetX + 176 - arrowFlipped.getWidth() - 5, listY + rowIndex * rowHeight + 1);
        arrowFlipped.paint(gfx);

        drawDigits(quantity,
                Util.offsetX + 176 - arrowFlipped.getWidth() - digitSprites.getWidth() - 5,
                listY + rowIndex * rowHeight + 3);

        arrowFlipped.setFrame(1);
        arrowFlipped.setPosition(Util.offsetX + 176 - arrowFlipped.getWidth() * 2 - digitSprites.getWidth() - 5,
                listY + rowIndex * rowHeight + 1);
        arrowFlipped.paint(gfx);
    }

    private void drawDescription() {
        if (selectedItem != null) {
            gfx.setColor(0xff, 0xff, 0xff);
            // 描述过长时横向滚动
            if (selectedItem.description.length() > visibleChars) {
                scrollX -= 3;
                if (scrollX < -selectedItem.description.length() * Util.charWidth) {
                    scrollX = textLeft + visibleChars * Util.charWidth;
                }
            } else {
                // Text that fits is held at the left margin.
                scrollX = textLeft;
            }
            gfx.drawString(selectedItem.description, scrollX, textY, Graphics.LEFT | Graphics.TOP);
            // Drawn after the text, so these images paint over any of it that reaches the edges at
            // x 0 and x 168.
            gfx.drawImage(frameRight, Util.offsetX + 168, Util.offsetY + 154, Graphics.TOP | Graphics.LEFT);
            gfx.drawImage(frameLeft, Util.offsetX, Util.offsetY + 154, Graphics.TOP | Graphics.LEFT);
            drawArrows();
        }
    }

    private void drawPriceText() {
        gfx.setColor(0xff, 0xff, 0xff);
        // The text must hold a '/'. If there are several, the last one sets slashIndex.
        for (int charIndex = 0; charIndex < priceChars.length; charIndex++) {
            if (priceChars[charIndex] == '/') {
                slashIndex = charIndex + 1;
            }
        }
        // 在'/'位置写入持有数量
        priceChars[slashIndex - 1] = digitChars[10];
        priceChars[slashIndex] = digitChars[10];
        if (selectedCount[0] != 0) {
            int count = selectedCount[1];
            int digitPos = 0;
            while (count > 0) {
                int digit = count % 10;
                priceChars[slashIndex - digitPos] = digitChars[digit];
                // Subtracting the digit before dividing gives the same result as plain integer
                // division.
                count -= digit;
                count /= 10;
                digitPos++;
            }
            drawWrappedText(priceChars, charsPerLine);
        } else {
            // When the selected item is not held, the no-count message is shown instead.
            drawWrappedText(noCountMessage, charsPerLine);
        }
    }

    private void drawArrows() {
        // The up arrow appears when rows are hidden above and the down arrow when rows are hidden
        // below. For example, with 8 items and offset 3, 3 + 5 is not below 8, so there is no down
        // arrow.
        if (scrollOffset > 0) {
            arrow.setPosition(prevArrowX, prevArrowY);
            arrow.setFrame(0);
            arrow.paint(gfx);
        }

        if (scrollOffset + rowCount < items.size()) {
            arrow.setPosition(nextArrowX, nextArrowY);
            arrow.setFrame(1);
            arrow.paint(gfx);
        }

    }

    private void handleBuyInput() {
        switch (canvas.getKeyStates()) {
            case (GameCanvas.LEFT_PRESSED): {
                quantity--;
                if (quantity < 0) {
                    quantity = 0;
                }
                break;
            }
            case (GameCanvas.RIGHT_PRESSED): {
                quantity++;
                if (quantity > 9) {
                    quantity = 9;
                }
                break;
            }
            case (GameCanvas.DOWN_PRESSED): {
                cursorIndex++;
                // Clamps to the last item, then scrolls one row when the cursor passes the bottom
                // visible row.
                if (cursorIndex > items.size() - 1) {
                    cursorIndex = items.size() - 1;
                }
                if (cursorIndex > scrollOffset + rowCount - 1) {
                    scrollOffset++;
                }
                quantity = 0;
                break;
            }
            case (GameCanvas.UP_PRESSED): {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 0;
                }
                // Moving above the first visible row makes the cursor the new top row.
                if (cursorIndex < scrollOffset) {
                    scrollOffset = cursorIndex;
                }
                quantity = 0;
                break;
            }
            case (GameCanvas.FIRE_PRESSED): {
                // Fire does nothing while the quantity is 0.
                if (quantity > 0) {
                    doBuy();
                }
                break;
            }
            case (GameCanvas.GAME_C_PRESSED): {
                running = false;
                break;
            }
        }
    }

    private void render(boolean withPrice) {
        // The order matters: the list must come before the heroes and the description because it
        // sets selectedItem. withPrice is false when drawWrappedText calls back here, because
        // drawPriceText calls drawWrappedText, so passing true there would recurse without end.
        layers.paint(gfx, Util.offsetX, Util.offsetY);
        drawSpeaker();
        drawItemList();
        drawHeroes();
        drawDescription();
        drawArrows();
        if (withPrice) {
            drawPriceText();
        }
        // The overlay is drawn last so it sits above everything else.
        Util.paintOverlay(gfx);
    }

    private void doBuy() {
        // Waits until the fire key that opened the prompt is released, so that press does not also
        // confirm it.
        while (canvas.getKeyStates() != 0) {
        }

        int keyState = canvas.getKeyStates();
        boolean buyYes = false;

        // Stays in this loop until fire is pressed. buyYes starts false, so No is the default
        // choice.
        while (keyState != GameCanvas.FIRE_PRESSED) {
            keyState = canvas.getKeyStates();
            // Redrawn without the count text, because the prompt uses the same area at labelY.
            render(false);
            gfx.setColor(0xff, 0xff, 0xff);
            gfx.drawString(buyLabel, buyLabelX, labelY, Graphics.LEFT | Graphics.TOP);
            gfx.drawString(yesLabel, yesLabelX, optionY, Graphics.LEFT | Graphics.TOP);
            gfx.drawString(noLabel, noLabelX, optionY, Graphics.LEFT | Graphics.TOP);

            // LEFT selects Yes and RIGHT selects No. Any other key keeps the current choice.
            switch (keyState) {
                case GameCanvas.LEFT_PRESSED: {
                    buyYes = true;
                    break;
                }
                case GameCanvas.RIGHT_PRESSED: {
                    buyYes = false;
                    break;
                }
            }

            if (buyYes) {
                // The chosen option is redrawn in red over its white label, and the pointer moves
                // beside it.
                gfx.setColor(0xad1919);
                gfx.drawString(yesLabel, yesLabelX, optionY, Graphics.LEFT | Graphics.TOP);
                yesNoCursor.setPosition(yesCursorX, optionY);
            } else {
                gfx.setColor(0xad1919);
                gfx.drawString(noLabel, noLabelX, optionY, Graphics.LEFT | Graphics.TOP);
                yesNoCursor.setPosition(noCursorX, optionY);
            }

            yesNoCursor.paint(gfx);

            canvas.flushGraphics();
            Util.sleep(100);
        }

        if (buyYes) {
            // For example, price 10, quantity 5 and rate 2 give a cost of 100. addItem returns how
            // many were added, and money is charged only for those, so if 3 fit the charge is 60
            // and the partial message appears.
            int cost = selectedItem.price * quantity * rate;
            if (cost <= RPGMIDlet.instance.inventory.money) {
                int bought = RPGMIDlet.instance.inventory.addItem(selectedItem, quantity);
                int actualCost = selectedItem.price * bought * rate;
                if (bought < quantity) {
                    if (bought > 0) {
                        RPGMIDlet.instance.inventory.spendMoney(actualCost);
                    }
                    drawWrappedText(partialMessage, charsPerLine);
                } else {
                    RPGMIDlet.instance.inventory.spendMoney(actualCost);
                    selectItem();
                    render(true);
                }
            } else {
                // Money and inventory stay unchanged when the cost is more than the money held.
                drawWrappedText(poorMessage, charsPerLine);
            }
        } else {
            render(true);
        }
        // The result stays on screen for a second, then the method waits for all keys to be
        // released.
        canvas.flushGraphics();
        Util.sleep(1000);
        while (canvas.getKeyStates() != 0) {
        }
    }

    private void selectItem() {
        // findSlot looks up the slot by item id. A slot holds [id, count], and no slot resets both
        // cells to 0.
        int[] slot = RPGMIDlet.instance.inventory.findSlot(selectedItem.id);
        if (slot != null) {
            selectedCount[0] = slot[0];
            selectedCount[1] = slot[1];
        } else {
            selectedCount[0] = 0;
            selectedCount[1] = 0;
        }
    }

    // 负数用减值数字和减号图标绘制，其余用加值数字和加号图标
    private void drawNumber(int value, int x, int y) {
        // Digits are drawn right to left starting at x, each one digit-width further left, and the
        // sign icon goes one step past the last digit. For example, -12 puts '2' at x, '1' at x -
        // w and the minus icon at x - 2w. Zero takes the plus path and draws a single '0'.
        Sprite numberIcon;
        int digit;
        if (value < 0) {
            delDigits.setPosition(x, y);
            value = Math.abs(value);
            while (value > 0) {
                digit = value % 10;
                delDigits.setFrame(digit);
                delDigits.paint(gfx);
                delDigits.move(-digitSprites.getWidth(), 0);
                value -= digit;
                value /= 10;
            }
            delIcon.setPosition(delDigits.getX(), y);
            numberIcon = delIcon;
        } else {
            addDigits.setPosition(x, y);
            if (value == 0) {
                addDigits.setFrame(0);
                addDigits.paint(gfx);
                addDigits.move(-digitSprites.getWidth(), 0);
            }
            while (value > 0) {
                digit = value % 10;
                addDigits.setFrame(digit);
                addDigits.paint(gfx);
                addDigits.move(-digitSprites.getWidth(), 0);
                value -= digit;
                value /= 10;
            }
            addIcon.setPosition(addDigits.getX(), y);
            numberIcon = addIcon;
        }
        numberIcon.paint(gfx);
    }

    private void drawDigits(int value, int x, int y) {
        int digit;
        // Right-aligned at x, so 305 puts '5' at x, '0' at x - w and '3' at x - 2w. Zero draws one
        // '0', and a negative value draws nothing.
        digitSprites.setPosition(x, y);

        if (value == 0) {
            digitSprites.setFrame(0);
            digitSprites.paint(gfx);
        }
        while (value > 0) {
            digit = value % 10;
            digitSprites.setFrame(digit);
            digitSprites.paint(gfx);
            digitSprites.move(-digitSprites.getWidth(), 0);
            value -= digit;
            value /= 10;
        }
    }

     private void loadHeroes() {
        // Keeps a reference to the party's hero vector rather than a separate list.
        heroList = RPGMIDlet.game.party.heroes;
     }
      
    private Item findItemFor(Hero hero) {
        int itemId = 0;
        // Type 0 maps to the weapon slot, 1 to armor, 2 to helmet, 3 to boots and 4 to the
        // accessory. Any other type gives null, with no comparison.
        switch (selectedItem.type) {
            case 0: {
                itemId = hero.weaponId();
                break;
            }
            case 1: {
                itemId = hero.armorId();
                break;
            }
            case 2: {
                itemId = hero.helmetId();
                break;
            }
            case 3: {
                itemId = hero.bootsId();
                break;
            }
            case 4: {
                itemId = hero.accessoryId();
                break;
            }
            default:
                return null;
        }
        return ItemDb.get(itemId);
    }

 private void updatePriceText() {
        gfx.setColor(0xff, 0xff, 0xff);
        // Works like drawPriceText, but draws nothing when the selected item is not held.
        for (int charIndex = 0; charIndex < priceChars.length; charIndex++) {
            if (priceChars[charIndex] == '/') {
                slashIndex = charIndex + 1;
            }
        }
        priceChars[slashIndex - 1] = digitChars[10];
        priceChars[slashIndex] = digitChars[10];
        if (selectedCount[0] != 0) {
            int count = selectedCount[1];
            int digitPos = 0;
            while (count > 0) {
                int digit = count % 10;
                priceChars[slashIndex - digitPos] = digitChars[digit];
                count -= digit;
                count /= 10;
                digitPos++;
            }
            drawWrappedText(priceChars, charsPerLine);
        }
 }

 private void handleSellInput() {
        switch (canvas.getKeyStates()) {
            case (GameCanvas.LEFT_PRESSED): {
                quantity--;
                if (quantity < 0) {
                    quantity = 0;
                }
                break;
            }
            case (GameCanvas.RIGHT_PRESSED): {
                quantity++;
                if (quantity > 9) {
                    quantity = 9;
                }
                // Besides the limit of 9, the quantity cannot go above the held count.
                if (selectedCount[0] != 0 && quantity > selectedCount[1]) {
                    quantity = selectedCount[1];
                }
                break;
            }
            case (GameCanvas.DOWN_PRESSED): {
                cursorIndex++;
                if (cursorIndex > items.size() - 1) {
                    cursorIndex = items.size() - 1;
                }
                if (cursorIndex > scrollOffset + rowCount - 1) {
                    scrollOffset++;
                }
                quantity = 0;
                break;
            }
            case (GameCanvas.UP_PRESSED): {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 0;
                }
                if (cursorIndex < scrollOffset) {
                    scrollOffset = cursorIndex;
                }
                quantity = 0;
                break;
            }
            case (GameCanvas.FIRE_PRESSED): {
                // an empty list selects no item, so there is nothing to sell
                if (quantity > 0 && selectedItem != null) {
                    doSell();
                }
                break;
            }
            case (GameCanvas.GAME_C_PRESSED): {
                running = false;
                break;
            }
        }
    }

    private void renderSell(boolean resetPrice) {
        // Same order as render: drawSellList sets selectedItem before the heroes and description
        // read it.
        layers.paint(gfx, Util.offsetX, Util.offsetY);
        drawSpeaker();
        drawSellList();
        drawHeroes();
        drawDescription();
        drawArrows();
        if (resetPrice) {
            updatePriceText();
        }
        Util.paintOverlay(gfx);
    }

    private void doSell() {
        while (canvas.getKeyStates() != 0) {
        }
        int keyState = canvas.getKeyStates();
        boolean sellYes = false;

        while (keyState != GameCanvas.FIRE_PRESSED) {
            keyState = canvas.getKeyStates();
            renderSell(false);
            gfx.setColor(0xff, 0xff, 0xff);
            gfx.drawString(sellLabel, buyLabelX, labelY, Graphics.LEFT | Graphics.TOP);
            gfx.drawString(yesLabel, yesLabelX, optionY, Graphics.LEFT | Graphics.TOP);
            gfx.drawString(noLabel, noLabelX, optionY, Graphics.LEFT | Graphics.TOP);

            switch (keyState) {
                case GameCanvas.LEFT_PRESSED: {
                    sellYes = true;
                    break;
                }
                case GameCanvas.RIGHT_PRESSED: {
                    sellYes = false;
                    break;
                }
            }

            if (sellYes) {
                gfx.setColor(0xad1919);
                gfx.drawString(yesLabel, yesLabelX, optionY, Graphics.LEFT | Graphics.TOP);
                yesNoCursor.setPosition(yesCursorX, optionY);
            } else {
                gfx.setColor(0xad1919);
                gfx.drawString(noLabel, noLabelX, optionY, Graphics.LEFT | Graphics.TOP);
                yesNoCursor.setPosition(noCursorX, optionY);
            }

            yesNoCursor.paint(gfx);

            canvas.flushGraphics();
            Util.sleep(100);
        }

        if (sellYes) {
            // Sell value uses integer division before multiplying. For example, price 25 at rate 2
            // gives 12 each, so 3 items add 36.
            RPGMIDlet.instance.inventory.addMoney(selectedItem.price / rate * quantity);
            // A true result drops the row from the list. Otherwise the held count is reloaded for
            // the row that remains.
            if (RPGMIDlet.instance.inventory.removeItem(selectedItem.id, quantity)) {
                items.removeElementAt(cursorIndex);
                // The cursor and the scroll both step back one row and are clamped at 0.
                if (--cursorIndex < 0) {
                    cursorIndex = 0;
                }
                if (--scrollOffset < 0) {
                    scrollOffset = 0;
                }
                // Cleared here. The next drawSellList sets it again if any rows remain.
                selectedItem = null;
            } else {
                selectItem();
            }
            quantity = 0;
        }
        renderSell(true);
        canvas.flushGraphics();
        Util.sleep(1000);
        // Waits for the keys to be released so the confirming press does not carry into the main
        // loop.
        Util.waitForKeyRelease(canvas);

        // Once the list is empty, the empty message is shown and the screen waits for any key,
        // checking every 500 ms, before ending.
        if (items.size() == 0) {
            drawWrappedText(emptyMessage.toCharArray(), charsPerLine);
            canvas.flushGraphics();
            while (GameHost.instance.readKey() == 0) {
                Util.sleep(500);
            }
            running = false;
        }
    }

    private void drawSellList() {
        int visibleCount = Math.min(items.size(), rowCount);

        for (int rowIndex = 0; rowIndex < visibleCount; rowIndex++) {
            Item item = (Item) items.elementAt(scrollOffset + rowIndex);

            if (cursorIndex == scrollOffset + rowIndex) {
                gfx.setColor(0xee, 0xfb, 0x04);
                drawCursor(rowIndex);
                selectedItem = item;
                selectItem();
            } else {
                gfx.setColor(0xff, 0xff, 0xff);
            }

            itemIcon.setFrame(item.type);
            itemIcon.setPosition(listIconX, listY + rowHeight * rowIndex);
            itemIcon.paint(gfx);
            // Sell price is price divided by rate, so 25 at rate 2 shows 12. rate must not be 0 in
            // sell mode.
            drawDigits(item.price / rate, listPriceX, listPriceY + rowHeight * rowIndex);
            gfx.drawString(item.name, listIconX + itemIcon.getWidth(), listY + rowHeight * rowIndex,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawWrappedText(char[] text, int charsPerLine) {
        // Splits the text into fixed-width lines. For example, 23 characters at 10 per line give 3
        // lines of 10, 10 and 3 characters.
        int lineCount = (int) Math.ceil(text.length / (double) charsPerLine);
        // Redraws the screen without the count text first, so the message takes its place.
        switch (mode) {
            case 1:
                render(false);
                break;
            case 2:
                renderSell(false);
                break;
        }
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            gfx.setColor(0xff, 0xff, 0xff);
            // Each line starts at messageX, and lines are rowHeight apart starting from labelY.
            gfx.drawChars(text, lineIndex * charsPerLine,
                Math.min(text.length - lineIndex * charsPerLine, charsPerLine),
                messageX,
                labelY + lineIndex * rowHeight,
                Graphics.LEFT | Graphics.TOP);
        }
    }

    private static boolean hasItemType(int heroClass, Item item) {
        // A linear search of the item's allowed classes. An empty list allows no class.
        for (int i = 0; i < item.allowedClasses.length; i++) {
            if (heroClass == item.allowedClasses[i]) {
                return true;
            }
        }
        return false;
    }
}
