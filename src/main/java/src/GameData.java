/*
 * Holds constant data only. Interface fields are implicitly public static final, so implementing
 * classes read these tables by bare name, but the arrays stay writable, and a change made through
 * one class reaches all of them. The tables form parallel sets whose lengths must stay in step:
 * stageGoals, stageInfo and MISSION_TEXTS each hold 72 rows indexed by stage, and the character
 * tables hold five. effectFrames turns an effect step into an EFFECT_ANIMATIONS index; step 3 of
 * effect type 9 is animation 27, which shows image 27. Values in the byte tables must stay within
 * -128..127, or the initializers do not compile.
 */
package src;

/**
 * Tables and constants shared by GameCanvas and GameState. Chinese text is written as unicode
 * escapes. The attack tables (attackData, weaponDamage) come with Player.
 */
public interface GameData {
   /** Line height of Font.getFont(32, 0, 8) in MicroEmulator (SansSerif 10 on the resizable device). */
   int FONT_HEIGHT = 13;
   /** Advance of one CJK character in that font; the text cell width used for wrapping. */
   int CHAR_WIDTH = 10;
   /** Row pitch of drawWrappedText, for the scroll limits of bioHeight and starHelpHeight. */
   int lineHeight = FONT_HEIGHT + 1;

   /**
    * Goal sets per stage, each a list of {type, target} pairs. Type 100 marks a tutorial stage; its
    * target 37 is the intro step, which picks the lesson from the stage number.
    */
   byte[][][] stageGoals = {
      {{100, 37}}, // 0
      {{100, 37}}, // 1
      {{100, 37}}, // 2
      {{100, 37}}, // 3
      {{100, 37}}, // 4
      {{100, 37}}, // 5
      {{11, 99}}, // 6
      {{3, 2}}, // 7
      {{12, 3}}, // 8
      {{6, 7}}, // 9
      {{7, 0}}, // 10
      {{3, 3, 11, 90}}, // 11
      {{13, 1}}, // 12
      {{8, 50}}, // 13
      {{10, 0}}, // 14
      {{12, 4}, {6, 7, 11, 80}}, // 15
      {{12, 4}}, // 16
      {{3, 3, 7, 0}}, // 17
      {{1, 1}}, // 18
      {{6, 7, 12, 4}}, // 19
      {{2, 1}}, // 20
      {{11, 80, 3, 2}}, // 21
      {{13, 1, 12, 3}}, // 22
      {{14, 1}}, // 23
      {{9, 0}}, // 24
      {{3, 3}, {12, 5, 11, 80}}, // 25
      {{12, 5}}, // 26
      {{1, 1, 11, 90}}, // 27
      {{6, 7, 3, 3}}, // 28
      {{15, 0}}, // 29
      {{10, 0, 7, 0}}, // 30
      {{8, 40, 12, 4}}, // 31
      {{13, 2}}, // 32
      {{2, 1, 6, 7}}, // 33
      {{11, 70, 12, 4}}, // 34
      {{1, 1}, {14, 1, 11, 90}}, // 35
      {{3, 4, 12, 5}}, // 36
      {{9, 0, 11, 90}}, // 37
      {{6, 7, 10, 0}}, // 38
      {{13, 2, 3, 3}}, // 39
      {{12, 6}}, // 40
      {{1, 1, 7, 0}}, // 41
      {{14, 1, 12, 4}}, // 42
      {{8, 30, 6, 7}}, // 43
      {{11, 60, 3, 3}}, // 44
      {{12, 5, 6, 7}, {15, 0}}, // 45
      {{4, 2}}, // 46
      {{4, 3, 3, 3}}, // 47
      {{12, 6, 11, 70}}, // 48
      {{1, 1, 4, 2}}, // 49
      {{9, 0, 12, 5}}, // 50
      {{13, 2, 6, 7}}, // 51
      {{14, 1, 4, 2}}, // 52
      {{10, 0, 3, 4}}, // 53
      {{8, 30, 12, 6}}, // 54
      {{4, 3, 12, 5}, {1, 1, 11, 80}}, // 55
      {{12, 7, 3, 4}}, // 56
      {{4, 4, 6, 7}}, // 57
      {{1, 1, 12, 5}}, // 58
      {{15, 0, 12, 5}}, // 59
      {{9, 0, 6, 7}}, // 60
      {{13, 2, 11, 80}}, // 61
      {{2, 1, 10, 0}}, // 62
      {{14, 1, 3, 4}}, // 63
      {{11, 60, 12, 6, 4, 2}}, // 64
      {{12, 6, 6, 7}, {9, 0, 11, 80}}, // 65
      {{12, 4, 11, 90}}, // 66
      {{3, 3, 6, 7}}, // 67
      {{1, 1, 12, 5}}, // 68
      {{13, 2, 14, 1}}, // 69
      {{4, 3, 12, 6}}, // 70
      {{9, 0, 6, 7}, {15, 0, 11, 90}} // 71
   };

   /**
    * Per stage {price, experience, money, unused, prerequisite}. Prerequisite 0 is none, 9 the nine
    * stages before, s stage s cleared, -1 stages 0..2 cleared. Groups: 0..5 lessons, then 6, 16, ..., 56
    * start groups 1..6 (nine stages and a special), 66..71 are the urgent stages.
    */
   int[][] stageInfo = {
      {0, 50, 100, 0, 0}, // 0
      {0, 50, 100, 0, 0}, // 1
      {0, 50, 100, 0, 0}, // 2
      {0, 50, 100, 0, -1}, // 3
      {0, 50, 100, 0, 45}, // 4
      {0, 50, 100, 0, -1}, // 5
      {20, 40, 100, 0, -1}, // 6
      {20, 40, 100, 0, 6}, // 7
      {20, 40, 100, 0, 7}, // 8
      {20, 40, 100, 0, 8}, // 9
      {20, 40, 100, 0, 8}, // 10
      {20, 40, 100, 0, 10}, // 11
      {20, 40, 100, 0, 11}, // 12
      {20, 40, 100, 0, 12}, // 13
      {20, 40, 100, 0, 13}, // 14
      {40, 80, 200, 0, 9}, // 15
      {40, 60, 200, 0, 15}, // 16
      {40, 60, 200, 0, 16}, // 17
      {40, 60, 200, 0, 17}, // 18
      {40, 60, 200, 0, 18}, // 19
      {40, 60, 200, 0, 19}, // 20
      {40, 60, 200, 0, 20}, // 21
      {40, 60, 200, 0, 21}, // 22
      {40, 60, 200, 0, 22}, // 23
      {40, 60, 200, 0, 23}, // 24
      {80, 120, 400, 0, 9}, // 25
      {60, 90, 300, 0, 25}, // 26
      {60, 90, 300, 0, 26}, // 27
      {60, 90, 300, 0, 27}, // 28
      {60, 90, 300, 0, 28}, // 29
      {60, 90, 300, 0, 29}, // 30
      {60, 90, 300, 0, 30}, // 31
      {60, 90, 300, 0, 31}, // 32
      {60, 90, 300, 0, 32}, // 33
      {60, 90, 300, 0, 33}, // 34
      {120, 180, 600, 0, 9}, // 35
      {80, 120, 400, 0, 35}, // 36
      {80, 120, 400, 0, 36}, // 37
      {80, 120, 400, 0, 37}, // 38
      {80, 120, 400, 0, 38}, // 39
      {80, 120, 400, 0, 39}, // 40
      {80, 120, 400, 0, 40}, // 41
      {80, 120, 400, 0, 41}, // 42
      {80, 120, 400, 0, 42}, // 43
      {80, 120, 400, 0, 43}, // 44
      {160, 240, 800, 0, 9}, // 45
      {100, 150, 500, 0, 45}, // 46
      {100, 150, 500, 0, 46}, // 47
      {100, 150, 500, 0, 47}, // 48
      {100, 150, 500, 0, 48}, // 49
      {100, 150, 500, 0, 49}, // 50
      {100, 150, 500, 0, 50}, // 51
      {100, 150, 500, 0, 51}, // 52
      {100, 150, 500, 0, 52}, // 53
      {100, 150, 500, 0, 53}, // 54
      {200, 300, 1000, 0, 9}, // 55
      {120, 180, 600, 0, 55}, // 56
      {120, 180, 600, 0, 56}, // 57
      {120, 180, 600, 0, 57}, // 58
      {120, 180, 600, 0, 58}, // 59
      {120, 180, 600, 0, 59}, // 60
      {120, 180, 600, 0, 60}, // 61
      {120, 180, 600, 0, 61}, // 62
      {120, 180, 600, 0, 62}, // 63
      {120, 180, 600, 0, 63}, // 64
      {240, 360, 1200, 0, 9}, // 65
      {50, 100, 200, 0, -1}, // 66
      {100, 200, 400, 0, 15}, // 67
      {150, 300, 600, 0, 25}, // 68
      {200, 400, 800, 0, 35}, // 69
      {250, 500, 1000, 0, 45}, // 70
      {300, 600, 1200, 0, 55} // 71
   };

   /** Stage descriptions for the stage list; '|' breaks a line. */
   String[] MISSION_TEXTS = {
      "\u6559\u5b66\u4efb\u52a1\uff1a\u5b66\u4e60\u79fb\u52a8\u3001\u6025\u8fdb\u6025\u9000\u3001\u4e09\u8fde\u51fb\u3001\u8df3\u8dc3\u548c\u8df3\u8dc3\u653b\u51fb\u3002",
      "\u6559\u5b66\u4efb\u52a1\uff1a\u5b66\u4e60\u9632\u5fa1\uff0c\u4ee5\u53ca\u8fde\u7eed\u8fdb\u653b\u7834\u574f\u5bf9\u624b\u7684\u9632\u5fa1\u3002",
      "\u6559\u5b66\u4efb\u52a1\uff1a\u5b66\u4e60\u6012\u6c14\u69fd\u30017\u952e\u5fc5\u6740\u6280\u3001\u6b66\u5668\u69fd\u548c0\u952e\u6b66\u5668\u6280\u80fd\u3002",
      "\u6559\u5b66\u4efb\u52a1\uff1a\u6012\u6c14\u69fd\u6ee1\u65f6\u63098\u952e\u4f7f\u7528\u5fc5\u6740\u6280\u3002",
      "\u6559\u5b66\u4efb\u52a1\uff1a\u5b66\u4e60\u7a7a\u4e2d\u6025\u9000\u3001\u7a7a\u4e2d\u6025\u8fdb\u548c9\u952e\u5fc5\u6740\u6280\u3002",
      "\u6559\u5b66\u4efb\u52a1\uff1a\u8df3\u8dc3\u4e2d\u4f7f\u7528\u7a7a\u4e2d\u5fc5\u6740\u6280\u3002",
      "\u572899\u79d2\u5185\u6218\u80dc\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b2\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52303\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u5168\u7a0b\u4e0d\u4f7f\u7528\u5fc5\u6740\u6280\u3002",
      "\u572890\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f001\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u5c11\u4e8e50%\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u6012\u6c14\u69fd\u5168\u6ee1\u3002",
      "\u7279\u6b8a\u4efb\u52a1\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52304\u65a9\u3002|\u7b2c\u4e8c\u5c40\uff1a\u572880\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52304\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\uff0c\u5168\u7a0b\u4e0d\u4f7f\u7528\u5fc5\u6740\u6280\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\uff0c\u8fde\u51fb\u8fbe\u52304\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u81ea\u5df1\u7684\u9632\u5fa1\u88ab\u5bf9\u624b\u7834\u574f1\u6b21\u3002",
      "\u572880\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b2\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f001\u6b21\uff0c\u8fde\u51fb\u8fbe\u52303\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u4f7f\u7528\u6b66\u5668\u6280\u80fd1\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u591a\u4e8e80%\u3002",
      "\u7279\u6b8a\u4efb\u52a1\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\u3002|\u7b2c\u4e8c\u5c40\uff1a\u572880\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u572890\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\uff0c\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\u3002",
      "\u5728\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u6218\u80dc\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u6012\u6c14\u69fd\u5168\u6ee1\uff0c\u5168\u7a0b\u4e0d\u4f7f\u7528\u5fc5\u6740\u6280\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u5c11\u4e8e40%\uff0c\u8fde\u51fb\u8fbe\u52304\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f002\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u81ea\u5df1\u7684\u9632\u5fa1\u88ab\u5bf9\u624b\u7834\u574f1\u6b21\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u572870\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52304\u65a9\u3002",
      "\u7279\u6b8a\u4efb\u52a1\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\u3002|\u7b2c\u4e8c\u5c40\uff1a\u572890\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u4f7f\u7528\u6b66\u5668\u6280\u80fd1\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b4\u6b21\uff0c\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u572890\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u591a\u4e8e80%\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\uff0c\u83b7\u80dc\u65f6\u6012\u6c14\u69fd\u5168\u6ee1\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f002\u6b21\uff0c\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52306\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\uff0c\u5168\u7a0b\u4e0d\u4f7f\u7528\u5fc5\u6740\u6280\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u4f7f\u7528\u6b66\u5668\u6280\u80fd1\u6b21\uff0c\u8fde\u51fb\u8fbe\u52304\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u5c11\u4e8e30%\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u572860\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\u3002",
      "\u7279\u6b8a\u4efb\u52a1\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52305\u65a9\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002|\u7b2c\u4e8c\u5c40\uff1a\u5728\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u6218\u80dc\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7a7a\u4e2d\u6ed1\u884c2\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7a7a\u4e2d\u6ed1\u884c3\u6b21\uff0c\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\u3002",
      "\u572870\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52306\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\uff0c\u7a7a\u4e2d\u6ed1\u884c2\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u591a\u4e8e80%\uff0c\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f002\u6b21\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u4f7f\u7528\u6b66\u5668\u6280\u80fd1\u6b21\uff0c\u7a7a\u4e2d\u6ed1\u884c2\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u6012\u6c14\u69fd\u5168\u6ee1\uff0c\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b4\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u5c11\u4e8e30%\uff0c\u8fde\u51fb\u8fbe\u52306\u65a9\u3002",
      "\u7279\u6b8a\u4efb\u52a1\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7a7a\u4e2d\u6ed1\u884c3\u6b21\uff0c\u8fde\u51fb\u8fbe\u52305\u65a9\u3002|\u7b2c\u4e8c\u5c40\uff1a\u572880\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52307\u65a9\uff0c\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b4\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7a7a\u4e2d\u6ed1\u884c4\u6b21\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\uff0c\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u5728\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u591a\u4e8e80%\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u572880\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f002\u6b21\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u81ea\u5df1\u7684\u9632\u5fa1\u88ab\u5bf9\u624b\u7834\u574f1\u6b21\uff0c\u83b7\u80dc\u65f6\u6012\u6c14\u69fd\u5168\u6ee1\u3002",
      "\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u4f7f\u7528\u6b66\u5668\u6280\u80fd1\u6b21\uff0c\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b4\u6b21\u3002",
      "\u572860\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52306\u65a9\uff0c\u7a7a\u4e2d\u6ed1\u884c2\u6b21\u3002",
      "\u7279\u6b8a\u4efb\u52a1\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52306\u65a9\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002|\u7b2c\u4e8c\u5c40\uff1a\u572880\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u591a\u4e8e80%\u3002",
      "\u7d27\u6025\u60ac\u8d4f\uff1a\u572890\u79d2\u5185\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8fde\u51fb\u8fbe\u52304\u65a9\u3002",
      "\u7d27\u6025\u60ac\u8d4f\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u8df3\u8dc3\u653b\u51fb\u51fb\u4e2d\u5bf9\u624b3\u6b21\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002",
      "\u7d27\u6025\u60ac\u8d4f\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7834\u574f\u5bf9\u624b\u9632\u5fa11\u6b21\uff0c\u8fde\u51fb\u8fbe\u52305\u65a9\u3002",
      "\u7d27\u6025\u60ac\u8d4f\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7b2c\u4e09\u51fb\u88ab\u5bf9\u624b\u5f39\u5f002\u6b21\uff0c\u4f7f\u7528\u6b66\u5668\u6280\u80fd1\u6b21\u3002",
      "\u7d27\u6025\u60ac\u8d4f\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u7a7a\u4e2d\u6ed1\u884c3\u6b21\uff0c\u8fde\u51fb\u8fbe\u52306\u65a9\u3002",
      "\u7d27\u6025\u60ac\u8d4f\uff1a\u672c\u4efb\u52a1\u5171\u4e24\u5c40\u3002|\u7b2c\u4e00\u5c40\uff1a\u6218\u80dc\u5bf9\u624b\uff0c\u5e76\u4e14\u83b7\u80dc\u65f6\u4f53\u529b\u591a\u4e8e80%\uff0c\u75287\u952e\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u3002|\u7b2c\u4e8c\u5c40\uff1a\u572890\u79d2\u5185\u3001\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u6218\u80dc\u5bf9\u624b\u3002"
   };

   /** [0] the star-level introduction, [1] the tip that leads to the weapon shop. */
   String[] HINT_TEXTS = {
      "\u60ac\u8d4f\u4efb\u52a1\u5171\u5206\u4e03\u4e2a\u661f\u7ea7\u3002\u5b8c\u6210\u6559\u5b66\u4efb\u52a1\u4e2d\u7684\u524d\u4e09\u4e2a\u4efb\u52a1\u5373\u53ef\u5f00\u542f\u4e00\u661f\u60ac\u8d4f\u4efb\u52a1\uff1b\u5b8c\u6210\u6bcf\u4e2a\u661f\u7ea7\u7684\u7279\u6b8a\u4efb\u52a1\uff0c\u5c31\u4f1a\u5f00\u542f\u4e0b\u4e00\u4e2a\u661f\u7ea7\uff0c\u5e76\u6dfb\u52a0\u65b0\u7684\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u3002\u63a5\u53d7\u4efb\u52a1\u9700\u8981\u652f\u4ed8\u59d4\u6258\u91d1\uff0c\u5b8c\u6210\u4efb\u52a1\u53ef\u4ee5\u83b7\u5f97\u91d1\u94b1\u548c\u4fa0\u4e49\u3002",
      "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\u4fa0\u4e49\uff01\u4fa0\u4e49\u7d2f\u79ef\u5230\u4e00\u5b9a\u7a0b\u5ea6\u58f0\u671b\u5c31\u4f1a\u63d0\u5347\uff0c\u58f0\u671b\u63d0\u5347\u540e\u53ef\u4ee5\u5728\u6b66\u5668\u94fa\u4e2d\u8d2d\u4e70\u65b0\u7684\u6b66\u5668\u3002"
   };

   /** Key (7, 8 or 9) of each character's air special. */
   int[] specialKeys = {7, 8, 9, 7, 8};
   /** Story mode health added to 400, per opponent 0..9. */
   int[] storyPlayerHp = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Indexed by opponent 0..9, like storyPlayerHp, on the same 400 base: opponent 0 starts at 300
    * and opponent 9 at 480, 20 more per step. The all-zero player row keeps the player at 400
    * against everyone. Both arrays must keep ten entries.
    */
   int[] storyEnemyHp = {-100, -80, -60, -40, -20, 0, 20, 40, 60, 80};
   /** Hold point (kind 12) and thrower position (kind 15) relative to the defender, per defender. */
   int[] grabOffsetX = {20, 20, 20, 20, 20};
   /**
    * Indexed by defender 0..4, like grabOffsetX. All five defenders share the same values, so
    * every hold point is (20, 40) and every thrower position is (24, 0). Tuning one character
    * means changing its index in all four arrays together.
    */
   int[] grabOffsetY = {40, 40, 40, 40, 40};
   int[] throwOffsetX = {24, 24, 24, 24, 24};
   /**
    * A value of 0 leaves the thrower at the defender's own y.
    */
   int[] throwOffsetY = {0, 0, 0, 0, 0};
   /** Per AI level: percent to roll up after a knock-down landing, percent for request 10 in the air. */
   int[][] aiChances = {{10, 5}, {20, 10}, {30, 15}};
   /** Per AI level and range (far, middle, near): added percents for jump attack, air dashes 16/17, air special. */
   int[][][] aiAirChances = {
      {{5, 5, 5, 0}, {5, 5, 5, 0}, {5, 5, 5, 0}},
      {{5, 10, 10, 5}, {10, 5, 5, 5}, {15, 5, 5, 5}},
      {{5, 15, 15, 5}, {15, 10, 10, 10}, {25, 5, 5, 15}}
   };

   /** Shop price of weapon levels 1..4. */
   int[] weaponPrices = {300, 800, 1500, 3000};
   /**
    * The index is characterId 0..4, and CHARACTER_BIOS, WEAPON_NAMES, specialKeys, grabOffsetX,
    * CLOUD_MOTIONS, attackData and the image size tables use the same index. weaponDamage instead
    * takes four rows per character. Example: characterId 1 with weapon level 3 using attackType 5
    * reads row 1 * 4 + 3 - 1 = 6 and column 5 - 3 = 2, so weaponDamage[6][2] = 6 is the bonus on
    * top of base damage 6 from attackData[1][5]. Adding a character means extending all of these
    * tables together.
    */
   String[] CHARACTER_NAMES = {"\u6b66\u677e", "\u6797\u51b2", "\u9c81\u667a\u6df1", "\u674e\u9035", "\u71d5\u9752"};
   /**
    * Holds one entry per character, in CHARACTER_NAMES order. The bios contain no '|' breaks, so
    * their rows come only from wrapping at CHAR_WIDTH, 10 pixels per character. A 200-pixel text
    * area holds 20 characters a row, and each row adds lineHeight, 14, to the scroll limit
    * bioHeight.
    */
   String[] CHARACTER_BIOS = {
      "\u6b66\u677e\uff0c\u6e05\u6cb3\u53bf\u4eba\uff0c\u666f\u9633\u5188\u4e0a\u8d64\u624b\u7a7a\u62f3\u6253\u6b7b\u731b\u864e\uff0c\u5a01\u9707\u5929\u4e0b\u3002\u5584\u4f7f\u53cc\u5200\uff0c\u62db\u5f0f\u521a\u731b\uff0c\u8fdb\u9000\u5982\u98ce\u3002",
      "\u6797\u51b2\uff0c\u4eba\u79f0\u8c79\u5b50\u5934\uff0c\u539f\u662f\u516b\u5341\u4e07\u7981\u519b\u67aa\u68d2\u6559\u5934\uff0c\u88ab\u903c\u4e0a\u4e86\u6881\u5c71\u3002\u67aa\u6cd5\u7cbe\u6e5b\uff0c\u653b\u5b88\u517c\u5907\u3002",
      "\u9c81\u667a\u6df1\uff0c\u4eba\u79f0\u82b1\u548c\u5c1a\uff0c\u66fe\u5012\u62d4\u5782\u6768\u67f3\uff0c\u529b\u5927\u65e0\u7a77\u3002\u4e00\u6761\u7985\u6756\u821e\u5f97\u864e\u864e\u751f\u98ce\uff0c\u65e0\u4eba\u6562\u8fd1\u3002",
      "\u674e\u9035\uff0c\u4eba\u79f0\u9ed1\u65cb\u98ce\uff0c\u6027\u5982\u70c8\u706b\uff0c\u624b\u6301\u4e24\u628a\u677f\u65a7\uff0c\u51b2\u950b\u9677\u9635\uff0c\u52c7\u4e0d\u53ef\u5f53\u3002",
      "\u71d5\u9752\uff0c\u4eba\u79f0\u6d6a\u5b50\uff0c\u8eab\u624b\u654f\u6377\uff0c\u7cbe\u901a\u76f8\u6251\uff0c\u51fa\u624b\u8fc5\u6377\uff0c\u6700\u5584\u8d34\u8eab\u7f20\u6597\u3002"
   };
   /** [character][weapon level 0..4]. */
   String[][] WEAPON_NAMES = {
      {"\u9554\u94c1\u6212\u5200", "\u96ea\u82b1\u53cc\u5200", "\u864e\u5578\u5200", "\u7834\u98ce\u5200", "\u884c\u8005\u795e\u5200"},
      {"\u767d\u8721\u67aa", "\u70b9\u94a2\u67aa", "\u8c79\u5c3e\u67aa", "\u4e08\u516b\u86c7\u77db", "\u795e\u5a01\u86c7\u77db"},
      {"\u6c34\u78e8\u7985\u6756", "\u9554\u94c1\u7985\u6756", "\u4f0f\u9b54\u6756", "\u7f57\u6c49\u6756", "\u964d\u9f99\u7985\u6756"},
      {"\u77ed\u67c4\u65a7", "\u53cc\u677f\u65a7", "\u5f00\u5c71\u65a7", "\u65cb\u98ce\u65a7", "\u9ed1\u715e\u795e\u65a7"},
      {"\u94c1\u62a4\u624b", "\u94dc\u62a4\u624b", "\u6d6a\u5b50\u62f3\u5957", "\u71d5\u7fce\u722a", "\u73b2\u73d1\u795e\u722a"}
   };
   /** Weapon skill of each level, shown after the weapon name. */
   String[] WEAPON_TITLES = {"\uff08\u6012\u6c14\u500d\u589e\uff09", "\uff08\u62a4\u4f53\uff09", "\uff08\u91d1\u949f\u7f69\uff09", "\uff08\u56de\u6625\uff09", "\uff08\u7834\u519b\uff09"};
   /**
    * What the skills of levels 1..4 do (GameState.handleFightInput, tickWeaponSkill,
    * applyRangedHit).
    */
   String[] WEAPON_DESCRIPTIONS = {
      "\uff1a\u53d1\u52a8\u6b66\u5668\u6280\u80fd\u65f6\u4f53\u529b\u589e\u52a0100\u70b9\uff0c\u6280\u80fd\u7ed3\u675f\u65f6\u6536\u56de\u3002",
      "\uff1a\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u53d7\u5230\u7684\u4f24\u5bb3\u51cf\u534a\u3002",
      "\uff1a\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u4f53\u529b\u4e0d\u65ad\u6062\u590d\u3002",
      "\uff1a\u6b66\u5668\u6280\u80fd\u72b6\u6001\u4e0b\u9020\u6210\u7684\u4f24\u5bb3\u63d0\u9ad8\u4e00\u534a\u3002"
   };
   /**
    * Holds nine single-paragraph tips with no '|' breaks. An index such as
    * ResourceLoader.random(tips.length) gives 0..8 and stays in range if tips are added or
    * removed.
    */
   String[] tips = {
      "\u53cc\u51fb4\u952e\u62166\u952e\u53ef\u4ee5\u6025\u9000\u6216\u6025\u8fdb\uff0c\u8fc5\u901f\u62c9\u5f00\u6216\u62c9\u8fd1\u4e0e\u5bf9\u624b\u7684\u8ddd\u79bb\u3002",
      "\u5411\u540e\u79fb\u52a8\u5c31\u53ef\u4ee5\u9632\u5fa1\uff0c\u4f46\u9632\u5fa1\u69fd\u8010\u4e45\u8017\u5c3d\u65f6\u9632\u5fa1\u4f1a\u88ab\u7834\u574f\u3002",
      "\u8fde\u7eed\u8fdb\u653b\u9632\u5fa1\u4e2d\u7684\u5bf9\u624b\uff0c\u53ef\u4ee5\u524a\u51cf\u4ed6\u7684\u9632\u5fa1\u69fd\uff0c\u52300\u65f6\u5c31\u80fd\u7834\u574f\u5176\u9632\u5fa1\u3002",
      "\u6012\u6c14\u69fd\u6ee1\u4e00\u6bb5\u65f6\u63097\u30018\u30019\u952e\u53ef\u4ee5\u4f7f\u7528\u5fc5\u6740\u6280\uff0c\u6bcf\u6b21\u6d88\u8017\u4e00\u6bb5\u6012\u6c14\u3002",
      "\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u53ef\u4ee5\u79ef\u7d2f\u6b66\u5668\u69fd\uff0c\u6b66\u5668\u69fd\u6ee1\u65f6\u63090\u952e\u4f7f\u7528\u6b66\u5668\u6280\u80fd\u3002",
      "\u6bcf\u628a\u6b66\u5668\u7684\u6b66\u5668\u6280\u80fd\u5404\u4e0d\u76f8\u540c\uff0c\u58f0\u671b\u63d0\u5347\u540e\u8bb0\u5f97\u53bb\u6b66\u5668\u94fa\u770b\u770b\u3002",
      "\u88ab\u51fb\u98de\u843d\u5730\u7684\u77ac\u95f4\u5feb\u901f\u53cc\u51fb4\u952e\u62166\u952e\uff0c\u53ef\u4ee5\u53d7\u8eab\u8eb2\u95ea\u3002",
      "\u8df3\u8dc3\u4e2d\u63095\u952e\u4f7f\u7528\u8df3\u8dc3\u653b\u51fb\uff0c\u662f\u63a5\u8fd1\u5bf9\u624b\u7684\u597d\u529e\u6cd5\u3002",
      "\u5b8c\u6210\u7d27\u6025\u60ac\u8d4f\u4efb\u52a1\u4e00\uff0c\u53ef\u4ee5\u5f00\u542f\u95ed\u5173\u4fee\u70bc\u7684\u8bbe\u7f6e\u9009\u9879\u3002"
   };
   /** Help pages; '|' breaks a line. */
   String[] infoPages = {
      "\u3010\u6309\u952e\u64cd\u4f5c\u3011|4/6\u952e\uff1a\u5411\u540e/\u5411\u524d\u79fb\u52a8|\u53cc\u51fb4/6\u952e\uff1a\u6025\u9000/\u6025\u8fdb|1/2/3\u952e\uff1a\u5411\u540e/\u5411\u4e0a/\u5411\u524d\u8df3\u8dc3|5\u952e\u6216\u786e\u8ba4\u952e\uff1a\u653b\u51fb\uff0c\u8fde\u6309\u4e09\u8fde\u51fb|\u5411\u540e\u79fb\u52a8\uff1a\u9632\u5fa1|7/8/9\u952e\uff1a\u6012\u6c14\u6ee1\u65f6\u4f7f\u7528\u5fc5\u6740\u6280|0\u952e\uff1a\u6b66\u5668\u69fd\u6ee1\u65f6\u4f7f\u7528\u6b66\u5668\u6280\u80fd|\u5de6\u8f6f\u952e\uff1a\u67e5\u770b\u4efb\u52a1\u6216\u8bbe\u7f6e|\u53f3\u8f6f\u952e\uff1a\u6682\u505c",
      "\u3010\u6e38\u620f\u6a21\u5f0f\u3011|\u60ac\u8d4f\u4efb\u52a1\uff1a\u5b8c\u6210\u5404\u661f\u7ea7\u7684\u4efb\u52a1\uff0c\u8d5a\u53d6\u91d1\u94b1\u548c\u4fa0\u4e49\u3002|\u6881\u5c71\u4e89\u96c4\uff1a\u9010\u4e2a\u6311\u6218\u6881\u5c71\u597d\u6c49\uff0c\u4e09\u5c40\u4e24\u80dc\u3002|\u95ed\u5173\u4fee\u70bc\uff1a\u9009\u62e9\u4e00\u4f4d\u82f1\u96c4\u81ea\u7531\u7ec3\u4e60\uff0c\u6ca1\u6709\u65f6\u95f4\u9650\u5236\u3002",
      "\u3010\u60ac\u8d4f\u4efb\u52a1\u3011|\u63a5\u53d7\u4efb\u52a1\u8981\u652f\u4ed8\u59d4\u6258\u91d1\u3002\u6218\u80dc\u5bf9\u624b\u5e76\u8fbe\u6210\u5168\u90e8\u4efb\u52a1\u76ee\u6807\uff0c\u4efb\u52a1\u5c31\u5b8c\u6210\u4e86\uff0c\u53ef\u4ee5\u83b7\u5f97\u91d1\u94b1\u548c\u4fa0\u4e49\u3002|\u6218\u6597\u4e2d\u6309\u5de6\u8f6f\u952e\u53ef\u4ee5\u67e5\u770b\u4efb\u52a1\u76ee\u6807\u3002|\u5b8c\u6210\u7279\u6b8a\u4efb\u52a1\u5f00\u542f\u65b0\u7684\u661f\u7ea7\u3002",
      "\u3010\u6b66\u5668\u4e0e\u6280\u80fd\u3011|\u4fa0\u4e49\u7d2f\u79ef\u53ef\u4ee5\u63d0\u5347\u58f0\u671b\uff0c\u58f0\u671b\u6bcf\u63d0\u5347\u4e00\u7ea7\uff0c\u5c31\u53ef\u4ee5\u5728\u6b66\u5668\u94fa\u8d2d\u4e70\u4e00\u628a\u65b0\u6b66\u5668\u3002|\u5fc5\u6740\u6280\u51fb\u4e2d\u5bf9\u624b\u53ef\u4ee5\u79ef\u7d2f\u6b66\u5668\u69fd\uff0c\u6b66\u5668\u69fd\u6ee1\u65f6\u63090\u952e\u53d1\u52a8\u6b66\u5668\u6280\u80fd\uff0c\u6bcf\u628a\u6b66\u5668\u7684\u6280\u80fd\u5404\u4e0d\u76f8\u540c\u3002",
      "\u3010\u8d2d\u4e70\u8bf4\u660e\u3011|\u901a\u8fc7\u77ed\u4fe1\u53ef\u4ee5\u5f00\u542f\u6b63\u5f0f\u7248\u3001\u4eba\u7269\u3001\u5fc5\u6740\u6280\u3001\u6b66\u5668\u548c\u4efb\u52a1\u661f\u7ea7\u3002|\u8d44\u8d39\u4ee5\u6e38\u620f\u4e2d\u7684\u63d0\u793a\u4e3a\u51c6\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002"
   };

   /** Effect type -> EFFECT_ANIMATIONS frames, one per step. */
   byte[][] effectFrames = {
      {0, 1, 2},
      {8, 9, 10, 11},
      {12, 13, 14, 15},
      {21, 22, 23},
      {24, 25, 26},
      {16, 17, 16, 17},
      {28, 29, 30},
      {31, 32, 33, 34},
      {3, 4, 7},
      {9, 10, 11, 27},
      {13, 14, 15, 27},
      {16, 17, 27}
   };
   /** Frames of {effect image, transform, dx, dy}, centred on the effect point. */
   byte[][][] EFFECT_ANIMATIONS = {
      {{0, 0, 0, 0}},
      {{1, 0, 0, 0}},
      {{2, 0, 0, 0}},
      {{3, 0, 0, 0}},
      {{4, 0, 0, 0}},
      {{5, 0, 0, 0}},
      {{6, 0, 0, 0}},
      {{7, 0, 0, 0}},
      {{8, 0, 0, 0}},
      {{9, 0, 0, 0}},
      {{10, 0, 0, 0}},
      {{11, 0, 0, 0}},
      {{12, 0, 0, 0}},
      {{13, 0, 0, 0}},
      {{14, 0, 0, 0}},
      {{15, 0, 0, 0}},
      {{16, 0, 0, 0}},
      {{17, 0, 0, 0}},
      {{18, 0, 0, 0}},
      {{19, 0, 0, 0}},
      {{20, 0, 0, 0}},
      {{21, 0, 0, 0}},
      {{22, 0, 0, 0}},
      {{23, 0, 0, 0}},
      {{24, 0, 0, 0}},
      {{25, 0, 0, 0}},
      {{26, 0, 0, 0}},
      {{27, 0, 0, 0}},
      {{18, 0, 16, -16}},
      {{19, 0, 20, -16}},
      {{20, 0, 24, -16}},
      {{5, 0, 0, -16}},
      {{6, 0, 4, -18}},
      {{19, 0, 8, -20}},
      {{20, 0, 12, -22}}
   };
   /** Only the length is read: the flash lasts length + 5 frames. */
   byte[] flashFrames = new byte[9];
   /** Menu backdrop of 60x40 rim tiles {rim, x, y, transform}; rows 30+ are the two bottom corners. */
   int[][] BACKGROUND_TILES = {
      {16, 0, 0, 0},
      {15, 60, 0, 0},
      {15, 120, 0, 2},
      {16, 180, 0, 2},
      {17, 0, 40, 0},
      {1, 60, 40, 0},
      {5, 120, 40, 2},
      {17, 180, 40, 2},
      {17, 0, 80, 0},
      {5, 60, 80, 0},
      {1, 120, 80, 2},
      {17, 180, 80, 2},
      {17, 0, 120, 0},
      {1, 60, 120, 0},
      {5, 120, 120, 2},
      {17, 180, 120, 2},
      {17, 0, 160, 0},
      {5, 60, 160, 0},
      {1, 120, 160, 2},
      {17, 180, 160, 2},
      {17, 0, 200, 0},
      {1, 60, 200, 0},
      {5, 120, 200, 2},
      {17, 180, 200, 2},
      {17, 0, 240, 0},
      {5, 60, 240, 0},
      {1, 120, 240, 2},
      {17, 180, 240, 2},
      {18, 60, 280, 0},
      {18, 120, 280, 2},
      {19, 0, 280, 0},
      {19, 180, 280, 2}
   };

   /** The four 64x64 quarters of charge.thumb, {?, x, y, w, h}. */
   byte[][] CHARGE_PARTS = {{0, 0, 0, 64, 64}, {0, 64, 0, 64, 64}, {0, 0, 64, 64, 64}, {0, 64, 64, 64, 64}};
   /** Special-move cut-in: the quarters close in around the fighter, {part, transform, dx, dy}. */
   byte[][][] CHARGE_FRAMES = {
      {{0, 0, -60, -124}, {1, 0, 60, -124}, {2, 0, -60, -4}, {3, 0, 60, -4}},
      {{0, 0, -56, -120}, {1, 0, 56, -120}, {2, 0, -56, -8}, {3, 0, 56, -8}},
      {{0, 0, -52, -116}, {1, 0, 52, -116}, {2, 0, -52, -12}, {3, 0, 52, -12}},
      {{0, 0, -48, -112}, {1, 0, 48, -112}, {2, 0, -48, -16}, {3, 0, 48, -16}},
      {{0, 0, -44, -108}, {1, 0, 44, -108}, {2, 0, -44, -20}, {3, 0, 44, -20}},
      {{0, 0, -40, -104}, {1, 0, 40, -104}, {2, 0, -40, -24}, {3, 0, 40, -24}},
      {{0, 0, -36, -100}, {1, 0, 36, -100}, {2, 0, -36, -28}, {3, 0, 36, -28}},
      {{0, 0, -32, -96}, {1, 0, 32, -96}, {2, 0, -32, -32}, {3, 0, 32, -32}}
   };
   /** [character][attackType - 4] {dx, dy}. */
   int[][][] CHARGE_OFFSETS = new int[5][4][2];
   /** [character][attackType - 4]: 0 clouds slide, 1 fall, 2 rise. */
   int[][] CLOUD_MOTIONS = {{0, 1, 2, 2}, {1, 0, 2, 1}, {0, 2, 1, 0}, {2, 0, 1, 2}, {1, 2, 0, 1}};
   /** Weapon-skill start (dander/00.thumb): parts, frames, and the frame of each of the six steps. */
   byte[][] SPECIAL_PARTS = {{0, 0, 0, 64, 64}, {0, 64, 0, 64, 64}, {0, 0, 64, 64, 64}, {0, 64, 64, 64, 64}};
   /**
    * Uses the SPECIAL_PARTS quarters, each entry {part, transform, dx, dy} as in CHARGE_FRAMES.
    * Frame 0 shows only the lower pair, parts 2 and 3. Frame 1 adds the upper pair 64 pixels above
    * them. Frame 2 lifts all four by 16: -96 to -112 and -32 to -48. CHARGE_FRAMES instead moves
    * every part 4 pixels closer on each axis per frame, from (±60, -124) and (±60, -4) to (±32,
    * -96) and (±32, -32).
    */
   byte[][][] SPECIAL_FRAMES = {
      {{2, 0, -32, -32}, {3, 0, 32, -32}},
      {{0, 0, -32, -96}, {1, 0, 32, -96}, {2, 0, -32, -32}, {3, 0, 32, -32}},
      {{0, 0, -32, -112}, {1, 0, 32, -112}, {2, 0, -32, -48}, {3, 0, 32, -48}}
   };
   /**
    * Each of the three frames lasts two steps: steps 0-1 show frame 0, steps 2-3 frame 1, and
    * steps 4-5 frame 2. Every value must stay below SPECIAL_FRAMES.length, which is 3.
    */
   int[][] SPECIAL_SEQUENCE = {{0}, {0}, {1}, {1}, {2}, {2}};
   /** Weapon-skill aura (dander/01.thumb). */
   byte[][] AURA_PARTS = {{0, 0, 0, 64, 64}, {0, 64, 0, 64, 64}, {0, 0, 64, 64, 64}, {0, 64, 64, 64, 64}};
   /**
    * In frame 0 the offsets are 64 apart on both axes, the size of one part, so the four quarters
    * meet edge to edge. Frame 1 moves each quarter 2 pixels further out on both axes: the top pair
    * from y -77 to -79, the bottom pair from -13 to -11, and x from ±32 to ±34. This opens a
    * 4-pixel gap between the quarters.
    */
   byte[][][] AURA_FRAMES = {
      {{0, 0, -32, -77}, {1, 0, 32, -77}, {2, 0, -32, -13}, {3, 0, 32, -13}},
      {{0, 0, -34, -79}, {1, 0, 34, -79}, {2, 0, -34, -11}, {3, 0, 34, -11}}
   };
   /**
    * Four steps, two on each frame, so looping the sequence alternates the two frames every two
    * steps. Values must stay below AURA_FRAMES.length, which is 2.
    */
   int[][] AURA_SEQUENCE = {{0}, {0}, {1}, {1}};
   /**
    * Holds five entries, one per character; all are 0, so every character gets the same aura
    * position.
    */
   int[] AURA_OFFSET_X = {0, 0, 0, 0, 0};
   int[] AURA_OFFSET_Y = {0, 0, 0, 0, 0};

   /**
    * Attacks by [characterId][attackType][column]. attackType 0..2 are the ground chain (actions
    * 8, 9, 10), 3 the jump attack (37), 4..6 the specials of keys 7, 8, 9 (actions 11, 12, 13), 7
    * the air special (38); the weapon skill (45) uses row 2 at double damage. Columns: 0 damage,
    * 1 hit kind (0 hit, 2 knock-down, 3 hold, 12/15/17 character 4's grabs), 2 hit-spark effect
    * type, 3 gauge gain of a special (the defender also gains three times it in rage), 4 stun added
    * per held or pinned tick, 5 projectile type (1 explodes, 4 pins) plus 8 for an attack that hits
    * up to three times, 6 GameState's dust pattern, 7 and 8 the window: the attack hits on frames
    * col7 + 1 .. col8, and a projectile leaves on frame col7 + 1.
    */
   byte[][][] attackData = {
      {{12, 0, 0, 0, 0, 0, 0, 0, 2}, {14, 0, 1, 0, 0, 0, 0, 0, 2}, {20, 2, 2, 0, 0, 0, 2, 1, 3}, {16, 0, 1, 0, 0, 0, 0, 0, 4},
            {30, 0, 5, 10, 0, 1, 0, 1, 1}, {12, 0, 9, 6, 0, 8, 1, 0, 4}, {36, 2, 10, 10, 0, 0, 3, 1, 4}, {40, 2, 10, 10, 0, 0, 0, 0, 8}},
      {{12, 0, 0, 0, 0, 0, 0, 0, 2}, {14, 0, 1, 0, 0, 0, 0, 0, 2}, {20, 2, 2, 0, 0, 0, 2, 1, 3}, {16, 0, 1, 0, 0, 0, 0, 0, 4},
            {28, 0, 5, 10, 0, 1, 10, 1, 1}, {6, 3, 9, 4, 1, 0, 1, 0, 4}, {36, 2, 10, 10, 0, 0, 3, 1, 4}, {40, 2, 10, 10, 0, 0, 0, 0, 8}},
      {{12, 0, 0, 0, 0, 0, 0, 0, 2}, {14, 0, 1, 0, 0, 0, 0, 0, 2}, {20, 2, 2, 0, 0, 0, 2, 1, 3}, {16, 0, 1, 0, 0, 0, 0, 0, 4},
            {8, 0, 5, 3, 2, 4, 0, 1, 1}, {12, 0, 9, 6, 0, 8, 1, 0, 4}, {36, 2, 10, 10, 0, 0, 3, 1, 4}, {40, 2, 10, 10, 0, 0, 0, 0, 8}},
      {{12, 0, 0, 0, 0, 0, 0, 0, 2}, {14, 0, 1, 0, 0, 0, 0, 0, 2}, {20, 2, 2, 0, 0, 0, 2, 1, 3}, {16, 0, 1, 0, 0, 0, 0, 0, 4},
            {30, 0, 5, 10, 0, 1, 0, 1, 1}, {6, 3, 9, 4, 1, 0, 1, 0, 4}, {36, 2, 10, 10, 0, 0, 3, 1, 4}, {40, 2, 10, 10, 0, 0, 0, 0, 8}},
      {{12, 0, 0, 0, 0, 0, 0, 0, 2}, {14, 0, 1, 0, 0, 0, 0, 0, 2}, {20, 2, 2, 0, 0, 0, 2, 1, 3}, {16, 0, 1, 0, 0, 0, 0, 0, 4},
            {45, 12, 9, 10, 0, 0, 5, 0, 3}, {8, 15, 9, 4, 0, 0, 0, 0, 4}, {22, 17, 10, 8, 0, 0, 0, 2, 6}, {7, 3, 9, 3, 1, 0, 0, 0, 8}}};
   /**
    * Weapon bonus damage, row characterId * 4 + weaponLevel - 1 (levels 1..4), column 0 for
    * attackType 0..3 and attackType - 3 for the specials.
    */
   byte[][] weaponDamage = {
      {1, 2, 2, 2, 2}, {2, 4, 4, 4, 4}, {3, 6, 6, 6, 6}, {4, 8, 8, 8, 8},
      {1, 2, 2, 2, 2}, {2, 4, 4, 4, 4}, {3, 6, 6, 6, 6}, {4, 8, 8, 8, 8},
      {1, 2, 2, 2, 2}, {2, 4, 4, 4, 4}, {3, 6, 6, 6, 6}, {4, 8, 8, 8, 8},
      {1, 2, 2, 2, 2}, {2, 4, 4, 4, 4}, {3, 6, 6, 6, 6}, {4, 8, 8, 8, 8},
      {1, 2, 2, 2, 2}, {2, 4, 4, 4, 4}, {3, 6, 6, 6, 6}, {4, 8, 8, 8, 8}};

   /**
    * Byte lengths of actors/N/00.thumb and actors/N/0<w+1>.thumb (loadEncodedImage), and of the
    * palette actors/N/0<costume>.date that ResourceLoader.loadRecoloredImage reads with 00.thumb.
    */
   int[] BODY_IMAGE_SIZES = {110, 110, 110, 110, 110}; // sizes of the shipped files
   /**
    * The w in 0<w+1>.thumb runs 0..4, naming 01.thumb to 05.thumb, with one size for each.
    */
   int[][] WEAPON_IMAGE_SIZES = {{99, 99, 99, 99, 99}, {99, 99, 99, 99, 99}, {99, 99, 99, 99, 99}, {99, 99, 99, 99, 99}, {99, 99, 99, 99, 99}}; // sizes of the shipped files
   /**
    * When passed to loadRecoloredImage as pngSize and paletteSize, these sizes cap what
    * readResource reads. A larger value only enlarges a temporary buffer, while a smaller one cuts
    * the file short. A cut palette makes the spliced PNG fail to decode, and the plain body image
    * is used instead. A cut body can fail as well and end in the 1x1 image.
    */
   int[] PALETTE_SIZES = {15, 15, 15, 15, 15}; // sizes of the shipped files
}
