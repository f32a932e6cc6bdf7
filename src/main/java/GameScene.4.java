import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so every instance shares it and it persists from one scene to the next.
 */
public class GameScene extends GameScreen {
   public static final String[] SAVE_LOAD_NAMES = {"\u7ee7 \u7eed", "\u5b58 \u50a8", "\u8bfb \u53d6"};
   public static final int[][] CHOICE_TABLE = {{0, 1, 3}, {0, 1, 3}, {0, 1, 2}};
   /**
    * Read in pairs by loadSceneImages: entry 2*index is the icon count and 2*index+1 the animation
    * frame count, so index runs 0..4.
    */
   public static final int[] COUNT_TABLE = {4, 2, 2, 2, 2, 2, 2, 2, 4, 2};
   public static final int[] SIZE_TABLE = {2, 2, 2};
   public static final String[] YES_NO_NAMES = {"(1)\u662f", "(3)\u4e0d\u662f"};
   public static int activeSlots;
   public static int cursor;
   public static int lineCount = 0;
   public static int dialogIndex;
   public static int scrollLine;
   public static boolean busy;
   public static String[] cachedLines;
   public static int portraitIndex;
   public static int choiceIndex;
   public static int choice;
   public static int panelX2;
   public static int panelY2;
   public static int boxHeight;
   public static int panelWidth;
   public static String[] dialogTexts;
   public static int[] cachedValues;
   public static int[] choiceValues = new int[8];
   public static byte[] choiceBytes = new byte[8];
   public static Image[] backRestImages;
   public static Image frameImage;
   public static Image[] heroRestImages;
   public static Image goodImage;
   public static Image altImage;
   public static Image missImage;
   public static Image chanceImage;
   public static Image moneyImage;
   public static Image[] dressImages;
   public static Image[] icons;
   public static Image[] numberImages;
   public static Image[] backStudyImages;
   public static Image[] iconSetImages;
   public static Image studyPropImage;
   public static Image[] studyAnimImages;
   public static Image hitBadgeImage;
   public static Image flowerImage;
   public static Image bottleImage;
   public static Image brushImage;
   public static Image critBadgeImage;
   public static Image waterImage;
   public static Image sleepImage;
   public static Image[] restExtraImages;
   public static Image checkImage;
   public static Image studyOverlayImage;
   public static final Font defaultFont = CanvasPlus.getFont(0, 0, 0);

   public void showDialog(String[] lines, int i) {
      GameScreen.loaderHelper = new Menu(lines, i, GameScreen.menuImages, GameScreen.menuButtonImages[3]);
   }

   /**
    * Builds a compacted portrait list. A line gets an image only when its value is not negative,
    * it has text and it differs from the next value, so runs of equal values share one entry.
    * Unused tail entries stay null. cachedValues needs at least lineCount + 1 entries.
    */
   private void loadNpcImages() {
      icons = new Image[lineCount];
      int count = 0;

      for (int line = 0; line < icons.length; line++) {
         if (-1 < cachedValues[line] && dialogTexts[line] != null
            && cachedValues[line] != cachedValues[line + 1]) {
            // Values below 200 name "IMG_F_0" plus (value - 100); others name "npc_0" plus (value
            // - 200). For example, 105 gives "IMG_F_05" and 203 gives "npc_03".
            if (cachedValues[line] < 200) {
               icons[count] = super.midlet.loadImage(new StringBuffer().append("IMG_F_0").append(cachedValues[line] - 100).toString());
            } else {
               icons[count] = super.midlet.loadImage(new StringBuffer().append("npc_0").append(cachedValues[line] - 200).toString());
            }

            count++;
         }
      }
   }

   private void loadCommonImages() {
      panelWidth = 120;
      boxHeight = 95;
      panelX2 = (Midlet.screenWidth - panelWidth) / 2;
      panelY2 = (Midlet.screenHeight - boxHeight) / 2;
      backRestImages = new Image[2];
      super.midlet.loadImageSequence("back_rest_1.dat", backRestImages,
            0, backRestImages.length, 0);
      numberImages = new Image[10];
      super.midlet.loadImageSequence("sNum.dat", numberImages, 0,
            numberImages.length, 0);
      frameImage = super.midlet.loadImage("guest");
      chanceImage = super.midlet.loadImage("chance");
      moneyImage = super.midlet.loadImage("money");
      missImage = super.midlet.loadImage("miss");
      altImage = super.midlet.loadImage("perfect");
      goodImage = super.midlet.loadImage("good");
      heroRestImages = new Image[2];
      super.midlet.loadImageSequence("hero.dat", heroRestImages, 0,
            heroRestImages.length, 0);
   }

   private void resetSlots() {
      // The third loop rewrites every entry, so these clears only matter if it is skipped.
      for (int i = 0; i < choiceBytes.length; i++) {
         choiceBytes[i] = 0;
      }

      for (int i = 0; i < choiceValues.length; i++) {
         choiceValues[i] = 0;
      }

      // Active slots get a random value; the rest are marked empty
      for (int i = 0; i < choiceValues.length; i++) {
         // An active slot that draws 0 gets byte -1, the same as an inactive slot; only
         // choiceValues tells them apart. A draw outside 0..3 would leave the byte at 0.
         if (i < activeSlots) {
            choiceValues[i] = Midlet.randomInt(4);
            if (choiceValues[i] == 0) {
               choiceBytes[i] = -1;
            } else if (choiceValues[i] == 1) {
               choiceBytes[i] = -4;
            } else if (choiceValues[i] == 2) {
               choiceBytes[i] = -2;
            } else if (choiceValues[i] == 3) {
               choiceBytes[i] = -3;
            }
         } else {
            choiceValues[i] = -1;
            choiceBytes[i] = -1;
         }
      }
   }

   public void loadSceneImages(int controlType, int index) {
      // Index into COUNT_TABLE pairs; for example, index 3 uses entries 6 and 7.
      int itemIndex = index << 1;
      if (controlType == 0) {
         try {
            super.midlet.markProgress(145);
            iconSetImages = new Image[COUNT_TABLE[itemIndex]];
            if (index == 0 || index == 4) {
               // The archive is read in order. Index 0 skips entry 2 and index 4 skips entry 3
               // before reading, so each loads four of the five stored images.
               Midlet.resourceCache.open("study_hero.dat");

               for (int i = 0; i < iconSetImages.length; i++) {
                  if (index == 0 && i == 2) {
                     Midlet.resourceCache.skip();
                  } else if (index == 4 && i == 3) {
                     Midlet.resourceCache.skip();
                  }

                  iconSetImages[i] = Midlet.resourceCache.readImage();
               }

               Midlet.resourceCache.close();
            }

            // For 1..3 this file begins with the icon frames; for 0 and 4 it begins directly with
            // the animation frames. The read order below must match the file layout.
            Midlet.resourceCache.open(new StringBuffer().append("ani_study_").append(index).append(".dat").toString());
            if (index > 0 && index < 4) {
               for (int i = 0; i < iconSetImages.length; i++) {
                  iconSetImages[i] = Midlet.resourceCache.readImage();
               }
            }

            super.midlet.markProgress(146);
            super.midlet.markProgress(147);
            studyAnimImages = new Image[COUNT_TABLE[itemIndex + 1]];

            for (int i = 0; i < studyAnimImages.length; i++) {
               studyAnimImages[i] = Midlet.resourceCache.readImage();
            }

            super.midlet.markProgress(148);
            super.midlet.markProgress(149);
            // Extra images follow the animation frames in the same stream, so they must be read
            // last.
            if (index == 1) {
               studyPropImage = Midlet.resourceCache.readImage();
            } else if (index == 3) {
               checkImage = Midlet.resourceCache.readImage();
               studyOverlayImage = Midlet.resourceCache.readImage();
            }

            super.midlet.markProgress(150);
            Midlet.resourceCache.close();
         } catch (Exception e) {
         }
      } else if (controlType == 1) {
         try {
            iconSetImages = new Image[3];

            for (int i = 0; i < iconSetImages.length; i++) {
               // CHOICE_TABLE picks the hero image numbers: indexes 0 and 1 load 0, 1 and 3; index
               // 2 loads 0, 1 and 2.
               iconSetImages[i] = super.midlet.loadImage(new StringBuffer().append("hero_").append(CHOICE_TABLE[index][i]).toString());
            }

            if (index == 0) {
               Midlet.resourceCache.open("ani_0.dat");
               backStudyImages = new Image[2];
               backStudyImages[0] = Midlet.resourceCache.readImage();
               backStudyImages[1] = Midlet.resourceCache.readImage();
               hitBadgeImage = Midlet.resourceCache.readImage();
               critBadgeImage = Midlet.resourceCache.readImage();
               Midlet.resourceCache.close();
            } else if (index == 1) {
               backStudyImages = new Image[2];
               super.midlet.loadImageSequence("back_study_0.dat", backStudyImages,
                     0, backStudyImages.length, 0);
               bottleImage = super.midlet.loadImage("work_bottle");
               brushImage = super.midlet.loadImage("work_brush");
            } else if (index == 2) {
               backStudyImages = new Image[2];
               super.midlet.loadImageSequence("back_rest_1.dat", backStudyImages,
                     0, backStudyImages.length, 0);
               flowerImage = super.midlet.loadImage("work_flower");
               waterImage = super.midlet.loadImage("work_water");
               sleepImage = super.midlet.loadImage("work_zzz");
            }
         } catch (Exception e) {
         }
      } else if (controlType == 2) {
         try {
            backStudyImages = new Image[2];
            // index runs 0..2 and also picks SIZE_TABLE; only index 1 stores two more frames after
            // the icons.
            super.midlet.loadImageSequence(new StringBuffer().append("back_rest_").append(index).append(".dat").toString(), backStudyImages, 0, backStudyImages.length, 0);
            Midlet.resourceCache.open(new StringBuffer().append("ani_rest_").append(index).append(".dat").toString());
            super.midlet.markProgress(144);
            super.midlet.markProgress(145);
            iconSetImages = new Image[SIZE_TABLE[index]];

            for (int i = 0; i < iconSetImages.length; i++) {
               iconSetImages[i] = Midlet.resourceCache.readImage();
            }

            super.midlet.markProgress(146);
            if (index == 1) {
               restExtraImages = new Image[2];

               for (int i = 0; i < restExtraImages.length; i++) {
                  restExtraImages[i] = Midlet.resourceCache.readImage();
               }
            }

            super.midlet.markProgress(147);
            Midlet.resourceCache.close();
         } catch (Exception e) {
         }
      }
   }
   
   public void loadFriendVisit(int friend) {
      String text = loadTalkText(new StringBuffer().append("Friend_Visit_").append(friend).append(".txt").toString());
      int start;
      // The first visit uses its own section, later visits pick one at random
      if (SaveManager.friendVisits[friend] == 1) {
         start = text.indexOf("#起初");
      } else {
         start = text.indexOf(new StringBuffer().append("#").append(Midlet.randomInt(2)).toString());
      }

      // The section body runs from the line after its header up to the next "---".
      parseTalkScript(text.substring(text.indexOf("\n", start) + 1,
            text.indexOf("---", start)));
      loadNpcImages();
      // The full script text is no longer needed after parsing.
      System.gc();
   }

   public void loadSunTalk(int selection) {
      String text = loadTalkText("talk_sun_homestudy.txt");
      int start = text.indexOf(new StringBuffer().append("#SEL_").append(selection).toString());
      parseTalkScript(text.substring(text.indexOf("\n", start) + 1,
            text.indexOf("---", start)));
      loadNpcImages();
      System.gc();
   }

   public void drawTalk(Graphics graphics, int bottom) {
      if (dialogIndex < lineCount) {
         // Lines starting with '[' are spoken lines with a portrait. Text that reaches the MENU
         // check needs at least 4 characters, or substring throws.
         if (dialogTexts[dialogIndex].charAt(0) == '[') {
            if (cachedValues[dialogIndex] < 200) {
               // Dress layers are stacked 27 px apart and drawn for every value below 200,
               // including -1.
               for (int i = 0; i < dressImages.length; i++) {
                  Painter.drawImageIfNotNull(graphics, dressImages[i],
                        GameScreen.originX - 2, GameScreen.originY + GameScreen.itemHeight - 55
                              - (i + 1) * 27);
               }
            }

            if (-1 < cachedValues[dialogIndex]) {
               // Portraits from 200 up sit at the left edge. Lower ones are right-aligned 1 px in
               // from the edge, with their bottom 48 px above the item area's bottom.
               if (200 <= cachedValues[dialogIndex]) {
                  Painter.drawImageIfNotNull(graphics, icons[portraitIndex],
                        GameScreen.originX, bottom - 87);
               } else {
                  Painter.drawImageIfNotNull(graphics, icons[portraitIndex],
                        GameScreen.originX + GameScreen.itemWidth - (1 + icons[portraitIndex].getWidth()),
                        GameScreen.originY + GameScreen.itemHeight - (48 + icons[portraitIndex]
                              .getHeight()));
               }

               // Records which portrait was drawn last.
               choiceIndex = portraitIndex;
            }

            Painter.drawFancyBorder(graphics, GameScreen.originX, bottom - 55,
                  GameScreen.itemWidth, 55);

            // Shows a two-line window starting at scrollLine, 14 px apart, in white (0xFFFFFF).
            for (int line = scrollLine; line < cachedLines.length && line < scrollLine + 2; line++) {
               Painter.drawColoredText(graphics, cachedLines[line],
                     GameScreen.originX + 8, bottom - 55 + 8 + 14 * (line - scrollLine), 16777215);
            }

            Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[3],
                  (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2, bottom - 15);
         } else if (dialogTexts[dialogIndex].substring(0, 4).equals("MENU")) {
            // substring(5) drops "MENU" and the one separator character after it.
            drawMenuBox(graphics, dialogTexts[dialogIndex].substring(5),
                  YES_NO_NAMES, 120, 80);
         } else if (super.screenVersion == 53 || super.screenVersion == 52) {
            busy = true;
            // The frame is centred vertically, with its top at itemHeight/2 - 59 because 119/2
            // rounds down. Up to six lines are shown, 15 px apart, in yellow (0xFFFF00).
            int frameHeight = 119;
            Painter.drawFrameWithCorners(graphics, GameScreen.menuImages, GameScreen.originX,
                  GameScreen.originY + GameScreen.itemHeight / 2
                        - frameHeight / 2,
                  GameScreen.itemWidth, frameHeight);
            int line = scrollLine;
            int row = 0;

            while (line < cachedLines.length && line < scrollLine + 6) {
               Painter.drawColoredText(graphics, cachedLines[line],
                     GameScreen.originX + 8,
                     GameScreen.originY + GameScreen.itemHeight / 2
                           - frameHeight / 2 + 10
                           + 15 * row,
                     16776960);
               line++;
               row++;
            }

            Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[3],
                  (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2,
                  GameScreen.originY + GameScreen.itemHeight / 2
                        - frameHeight / 2 + frameHeight
                        - 15);
         } else if (dialogTexts[dialogIndex].equals("魔女仪式日")) {
            Painter.drawFrameWithCorners(graphics, GameScreen.menuImages, GameScreen.originX,
                  (Midlet.screenHeight - 20) / 2,
                  GameScreen.itemWidth, 50);
            Painter.drawColoredText(graphics, dialogTexts[dialogIndex],
                  (Midlet.screenWidth - 78) / 2, (Midlet.screenHeight - 20) / 2 + 9,
                  16776960);
            Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[3],
                  (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2,
                  (Midlet.screenHeight - 20) / 2 + 35);
         } else {
            Painter.drawMenuPanel(graphics, GameScreen.menuImages,
                  GameScreen.menuButtonImages[3], cachedLines, GameScreen.originX, GameScreen.originY, 
                  16776960, cachedLines.length);
         }
      }
   }

   public void loadDressImages() {
      super.midlet.markProgress(50);
      // Loaded only once and then reused; the progress mark is still set on every call.
      if (dressImages == null) {
         dressImages = new Image[3];
         super.midlet.loadImageSequence("hero_dress.dat", dressImages, 0,
               dressImages.length, 0);
      }
   }
                  
   public void drawMenuBox(Graphics graphics, String message, String[] options,
         int width, int height) {
      // Centred on screen; for example, a 120-wide box on a 240 px screen starts at x = 60.
      int x = (Midlet.screenWidth - width) / 2;
      int y = (Midlet.screenHeight - height) / 2;
      // Wrapped 8 px narrower than the box to leave room for the left margin.
      cachedLines = GameScreen.wrapText(message, width - 8, 2);
      Painter.drawFrameWithCorners(graphics, GameScreen.menuImages, x, y, width, height);

      for (int i = 0; i < cachedLines.length; i++) {
         Painter.drawColoredText(graphics, cachedLines[i], x + 8,
               y + 8 + i * 14, 16777215);
      }

      // The count comes from YES_NO_NAMES, so options needs at least two entries. They are laid
      // out 50 px apart on the row 50 px below the top.
      for (int i = 0; i < YES_NO_NAMES.length; i++) {
         Painter.drawColoredText(graphics, options[i], x + 8 + i * 50,
               y + 50, 16777215);
      }
   }

   public void drawSlotMenu(Graphics graphics) {
      int x = (Midlet.screenWidth - 59) / 2;
      int y = (Midlet.screenHeight - 70) / 2;
      int offsetY = 0;
      int indent = 10;
      int lineHeight = 19;
      drawTiledBackground(graphics);
      graphics.setFont(defaultFont);

      for (int i = 0; i < SAVE_LOAD_NAMES.length; i++) {
         Painter.drawColoredText(graphics, SAVE_LOAD_NAMES[i], x + indent, y + i * lineHeight - offsetY,
               16777215);
      }

      graphics.setColor(255, 255, 128);
      // The bar is placed from originY and itemHeight, not from y. choice must be 0..2.
      Painter.fillRect(graphics, x - 3 - indent, GameScreen.originY + GameScreen.itemHeight / 2 - 36
            + choice * lineHeight - offsetY,
            82, 17);
      // The highlighted entry is drawn again in black over the bar.
      Painter.drawColoredText(graphics, SAVE_LOAD_NAMES[choice], x + indent, y + choice * lineHeight - offsetY,
            0);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[4],
            (Midlet.screenWidth - GameScreen.menuButtonImages[4].getWidth()) / 2,
            GameScreen.originY + GameScreen.itemHeight - 8);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[0],
            Midlet.screenWidth - GameScreen.menuButtonImages[0].getWidth() - 1, GameScreen.originY + GameScreen.itemHeight - 8);
   }

   public void drawSaveLoadMenu(Graphics graphics) {
      int x = (Midlet.screenWidth - 102) / 2;
      int y = (Midlet.screenHeight - 15 * 8) / 2;
      drawTiledBackground(graphics);
      graphics.setColor(255, 255, 128);
      Painter.fillRect(graphics, (Midlet.screenWidth - 46) / 2 - 3, y - 1,
            53, 14);
      // choice 1 picks the first title and any other value the second.
      Painter.drawColoredText(graphics, choice == 1 ? "存储" : "读取",
            (Midlet.screenWidth - 46) / 2, y, 0);

      for (int slot = 0; slot < 3; slot++) {
         graphics.setColor(0);
         Painter.drawRectOutline(graphics, x, y + 22 + slot * 35, 102, 30);
         // An empty name marks an unused slot and shows the placeholder instead. Slot boxes are 30
         // px high and 35 px apart.
         if (SaveData.slotNames[slot].equals("")) {
            Painter.drawColoredText(graphics, "没有记录", x + 8, y + 25 + slot * 35,
                  16777215);
         } else {
            Painter.drawColoredText(graphics, SaveData.slotNames[slot], x + 8, y + 25 + slot * 35,
                  16777215);
            Painter.drawColoredText(graphics, new StringBuffer().append(SaveData.slotGold[slot]).append("G").toString(), x + 60,
                  y + 25 + slot
                        * 35,
                  16777215);
            Painter.drawColoredText(graphics, SaveData.slotDetails[slot], x + 8,
                  y + 38 + slot * 35, 16777215);
         }
      }

      graphics.setColor(255, 255, 128);
      // cursor must be 0..2 to land on a slot box.
      Painter.drawRectOutline(graphics, x, y + 22 + cursor * 35, 102, 30);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[4],
            (Midlet.screenWidth - GameScreen.menuButtonImages[4].getWidth()) / 2,
            GameScreen.originY + GameScreen.itemHeight - 8);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[0],
            Midlet.screenWidth - GameScreen.menuButtonImages[0].getWidth() - 1, GameScreen.originY + GameScreen.itemHeight - 8);
   }
}
