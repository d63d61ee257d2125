/*
 * Runs one match-three game on top of a Board object. Key events move a GameController cursor and
 * either select and swap neighbouring gems or activate the gem under the cursor. Each paint
 * redraws the frame with a routine picked from the board's animation phase, and the same pass
 * advances the board, the timer bar, the match flash and the level-up banner. The `state` field
 * routes key events. While `overlay` is active it takes all input and is drawn last; it is opened
 * when a finished game's score beats the lowest high-score entry. show copies canvas, overlay and
 * controller from the DisplayCanvas, and paint reads the images set by loadImages, so both have to
 * run before the first frame.
 */
package brisavo;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen of a match-three puzzle played on an 8x8 board of gems.
 */
public class BrisaVoScreen extends GameScreenBase {
    // ═══════════════════════════════════════════════
    // BOARD
    // ═══════════════════════════════════════════════

    Board board = new Board();

    // ═══════════════════════════════════════════════
    // IMAGES
    // ═══════════════════════════════════════════════

    SpriteImage gameOverImage;
    SpriteImage levelUpImage;
    SpriteImage background1Image;
    SpriteImage background2Image;

    /**
     * Indexed by the gem value that board.getGem returns, so those values must lie in 0..6. Each
     * image holds animation frames side by side, each tileSize wide, and the drawing routines pick
     * a frame by its column.
     */
    SpriteImage[] gemImages = new SpriteImage[7];
    SpriteImage mouseSelectImage;
    SpriteImage mouseMoveImage;
    SpriteImage digitsImage;
    SpriteImage timeScrollImage;
    SpriteImage expScrollImage;
    SpriteImage hintImage;

    // UI state
    int moveCount;
    int selectedIndex;      // -1 if none

    GameController controller;

    /**
     * True while animateMatch plays its six-frame flash after board.activate accepted a cell;
     * while it is set, updatePlaying draws the flash instead of calling drawState.
     */
    boolean matching;
    /**
     * Set on reset and whenever board.hasChanged() reports a change during updatePlaying.
     */
    boolean boardChanged;
    /**
     * Board cell (column x, row y) of the first chosen gem, meaningful only while selectionShown
     * is true; targetPos is the neighbour it was swapped with, and drawPieces reads both.
     */
    Cell selectedPos = new Cell(0, 0);
    Cell targetPos = new Cell(0, 0);

    int unusedCounter;

    int flashStep;  // match animation phase (0-5)

    // ═══════════════════════════════════════════════
    // CONSTANTS
    // ═══════════════════════════════════════════════

    final int stateIdle = 0;
    final int stateSwap = 1;
    final int stateMatch = 2;
    final int stateFall = 3;
    final int stateRefill = 4;
    final int stateEnd = 5;

    final int noSelection = -1;

    final int phaseNone = 0;
    final int phaseA = 1;
    final int phaseB = 2;
    final int phaseC = 3;
    final int phaseD = 4;
    final int phaseE = 5;
    final int phaseF = 6;

    final int moveNone = 0;
    final int moveStep = 1;
    final int moveDouble = 2;
    final int moveTriple = 3;
    final int moveQuad = 4;
    final int moveQuint = 5;

    final int zoneNone = 0;
    final int zoneA = 1;
    final int zoneB = 2;
    final int zoneC = 3;

    final int levelNone = 0;
    final int level1 = 1;
    final int level2 = 2;
    final int level3 = 3;
    final int level4 = 4;
    final int level5 = 5;
    final int level6 = 6;
    final int levelGoal = 7;

    final int pieceEmpty = 0;
    final int pieceOne = 1;
    final int pieceTwo = 2;
    final int pieceThree = 3;

    int displayedTime;     // value shown on the vertical scroll bar
    int targetTime;        // value the scroll bar moves towards

    // ═══════════════════════════════════════════════
    // LAYOUT CONSTANTS
    // ═══════════════════════════════════════════════

    int panelWidth = 128;
    int panelHeight = 128;

    // Board pixel offset on canvas
    int boardY = 10;

    /**
     * Cell (a, b) is drawn at (boardX + a*tileSize, boardY + b*tileSize); with 15-pixel tiles and
     * 8 cells the board spans 120 pixels, so cell (7, 7) starts at (105, 115).
     */
    int boardX = 0;

    // HUD counter position
    int hudX = 88;

    /**
     * drawHud centres the score on hudX and draws it at this y, above the board that starts at y
     * 10.
     */
    int hudY = 1;

    int cursorOffset = 0;

    // ═══════════════════════════════════════════════
    // GAME CONSTANTS
    // ═══════════════════════════════════════════════

    int tileSize = 15;

    int maxChain = 3;

    int timerTicks = 11;

    int flashFrames = 16;

    /**
     * drawTimerBar draws at timerBarX + 6 = 121, just right of the 120-pixel board.
     */
    int timerBarX = 115;

    int hudBottom = 128;

    int maxFlash = 3;

    int minMatch = 2;

    /**
     * Board side in cells. It is also the controller bounds set in show and the loop limit of the
     * board drawing loops.
     */
    int boardSize = 8;

    public DisplayCanvas canvas;
    SceneHolder menuScene;

    /**
     * drawParticles draws a particle while y + tileSize >= -tileSize * particleLimit, which with
     * tileSize 15 means y >= -90.
     */
    int particleLimit = 5;

    int sceneIndex = 0;
    /**
     * Frames the level-up banner has been shown, 0 to 8; its parity also makes the timer bar
     * blink.
     */
    int levelUpTicks;

    // ═══════════════════════════════════════════════
    // STATE
    // ═══════════════════════════════════════════════

    Progress progress;
    /**
     * Taken from canvas.overlay in show. While overlay.active is true it receives every key event,
     * and paint draws it after everything else so it sits on top.
     */
    GameHost overlay;
    Random random = new Random();
    boolean continueShown;
    // Set once this game's score has gone into the high-score table.
    boolean scoreEntered;

    int state;

    /**
     * Set by the first fire press on a cell. A second press on the same cell clears it, and so
     * does drawBoardCleared when a match is drawn.
     */
    boolean selectionShown;

    int idleTicks;

    /**
     * Cell last activated with a number key; animateMatch highlights it and afterwards moves the
     * controller back to it.
     */
    Cell cursor = new Cell(0, 0);

    // HUD label
    String label;

    /**
     * 0 means no game is running and the next show deals a new board, 1 means running, and 2 means
     * resumed, in which case show only restarts the timer.
     */
    int gameState;

    int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    int min(int first, int second) {
        if (first < second) {
            return first;
        }
        return second;
    }

    int abs(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    public BrisaVoScreen() {
    }

    // ═══════════════════════════════════════════════
    // SHOW
    // ═══════════════════════════════════════════════
    public void show(DisplayCanvas canvas) {
        // These references are refreshed on every show, so the screen uses whatever overlay,
        // controller and menu scene the canvas holds at that moment.
        this.canvas = canvas;
        overlay = this.canvas.overlay;
        controller = this.canvas.controller;
        menuScene = this.canvas.menuScene;
        // A new game is set up only from gameState 0. A screen that is already running (1) is left
        // untouched, and one that was resumed (2) only gets its timer restarted.
        if (gameState == 0) {
            Rect r = new Rect(0, 0, boardSize, boardSize);
            // Gives the controller the board's 8x8 area as its bounds before resetGame places the
            // cursor.
            controller.setBounds(r, 0);
            resetGame();
            isReady();
            gameState = 1;
            this.canvas.startTimer(10);
        }
        if (gameState == 2) {
            this.canvas.startTimer(10);
        }
    }

    /**
     * Maps nextInt into lo..hi. The value is made non-negative and reduced modulo the range size,
     * so randomInt(0, 6) takes x % 7 and adds 0.
     */
    int randomInt(int lo, int hi) {
        int x = random.nextInt();
        if (x < 0) x = -x;
        return x % (hi + 1 - lo) + lo;
    }

    /**
     * Stops the timer and marks the game as resumed, so the next show restarts the timer without
     * resetting the board.
     */
    public void resume() {
        gameState = 2;
        canvas.stopTimer();
        onStart();
    }

    /**
     * Hands the canvas to its menu scene at timer interval 50 instead of the game's 10. gameState
     * is left as it is, unlike restartGame, so the next show does not deal a new board.
     */
    void openMenu() {
        canvas.stopTimer();
        menuScene = canvas.menuScene;
        canvas.currentScene = menuScene;
        canvas.startTimer(50);
    }

    /**
     * Resets the board and the screen state and centers the cursor.
     */
    void resetGame() {
        board.reset();

        // Play begins directly in stateSwap, whose key handlers move the cursor and select gems.
        state = stateSwap;
        flashStep = 0;
        matching = false;
        boardChanged = true;
        selectionShown = false;
        continueShown = false;
        scoreEntered = false;
        idleTicks = 0;
        displayedTime = 0;
        // Both bar values start at 0, so updateTimerBar grows the bar from empty towards
        // board.getTimerValue().
        targetTime = 0;

        moveCount = 0;
        selectedIndex = noSelection;

        // With boardSize 8 the cursor starts at cell (4, 4).
        Cell start = new Cell(boardSize / 2, boardSize / 2);
        controller.setPosition(start);
    }

    // ═══════════════════════════════════════════════
    // INPUT — keyReleased
    // ═══════════════════════════════════════════════

    public void keyReleased(int key) {
        // An active overlay consumes the key, so the board does not react underneath it.
        if (overlay.active) {
            overlay.keyReleased(key);
            return;
        }
        switch (state) {
            case stateIdle:
                idleKeyReleased(key);
            case stateSwap:
                handleKeyReleased(key);
                break;
            case stateMatch:
                selectKeyReleased(key);
                break;
            case stateFall:
                gameOverKeyReleased(key);
                break;
        }
    }

    void idleKeyReleased(int key) {
    }

    void selectKeyReleased(int key) {
    }

    // ── GAME_OVER screen ──

    void gameOverKeyReleased(int key) {
        // Releasing any key in the game-over state ends the game.
        restartGame();
    }

    /**
     * Returns to the menu scene and sets gameState to 0, so the next show deals a new board.
     */
    void restartGame() {
        canvas.stopTimer();
        gameState = 0;
        menuScene = canvas.menuScene;
        canvas.currentScene = menuScene;
        canvas.startTimer(50);
    }

    // While the board animates, any key skips the animation;
    // otherwise the key is passed to the cursor controller.
    void handleKeyReleased(int key) {
        if (board.getPhase() != 0) {
            board.skipAnimation();
            return;
        }
        switch (key) {
            // -7 acts as Exit: the first release shows the Continue/Exit bar, and a second release
            // while it is shown leaves the game.
            case -7:
                if (!continueShown) {
                    continueShown = true;
                } else {
                    restartGame();
                }
                break;
            // -6 and the 5 key release fire and also dismiss the Continue/Exit bar.
            case -6:
            case 53:
                controller.releaseFire();
                if (continueShown) {
                    continueShown = false;
                }
                break;
            case -4:
            case 54:
                controller.releaseRight();
                break;
            case -3:
            case 52:
                controller.releaseLeft();
                break;
            case -2:
            case 56:
                controller.releaseDown();
                break;
            case -1:
            case 50:
                controller.releaseUp();
                break;
        }
        onEnd();
    }

    // ═══════════════════════════════════════════════
    // INPUT — keyPressed
    // ═══════════════════════════════════════════════

    public void keyPressed(int key) {
        if (overlay.active) {
            overlay.keyPressed(key);
            return;
        }
        // stateRefill and stateEnd match no case here, so keys are ignored in those states.
        switch (state) {
            case stateIdle:
                idleKeyPressed(key);
                break;
            case stateSwap:
                playKeyPressed(key);
                break;
            case stateMatch:
                menuKeyPressed(key);
                break;
            case stateFall:
                gameOverKeyPressed(key);
                break;
        }
    }

    void idleKeyPressed(int key) {
    }

    // ── stateMatch menu keyPressed ──

    void menuKeyPressed(int key) {
        // -7 resumes play in stateSwap; -6 leaves for the menu scene.
        switch (key) {
            case -7:
                resetSelection();
                state = stateSwap;
                break;
            case -6:
                resetSelection();
                openMenu();
                break;
        }
    }

    // ── stateFall keyPressed ──

    void gameOverKeyPressed(int key) {
        switch (key) {
        }
    }

    // While the board animates, keys are ignored; after game over (phase 7)
    // any key switches to the game over state.
    void playKeyPressed(int key) {
        if (board.getPhase() != 0) {
            // Phase 7 is the board's game-over phase. A press there switches to stateFall, and the
            // matching release then goes through gameOverKeyReleased back to the menu.
            if (board.getPhase() == 7) {
                enterGameOver();
            }
            return;
        }
        switch (key) {
            case -6:
            case 53:
                // Selection happens on the press, using the controller position at that moment;
                // releaseFire is sent later by handleKeyReleased.
                controller.pressFire();
                handleCursor();
                break;
            case -4:
            case 54:
                controller.pressRight();
                break;
            case -3:
            case 52:
                controller.pressLeft();
                break;
            case -2:
            case 56:
                controller.pressDown();
                break;
            case -1:
            case 50:
                controller.pressUp();
                break;
            // Number keys that are not directions act on the gem under the cursor
            case 48:
            case 49:
            case 51:
            case 55:
            case 57:
                selectCell();
                break;
        }
    }

    // ═══════════════════════════════════════════════
    // UPDATE STATE MACHINE
    // ═══════════════════════════════════════════════

    void updateIdle() {
    }

    // ── GAME state update ──

    void updatePlaying() {
        // Drawing order within a frame: timer bar first, then the board or the match flash, then
        // particles on top.
        updateTimerBar();

        if (matching) {
            animateMatch();
        } else {
            drawState();
        }

        drawParticles();

        // board.update runs after this frame has been drawn, so its changes appear on the next
        // paint.
        board.update();
        if (board.hasChanged()) {
            boardChanged = true;
        }
    }

    public void paint() {
        canvas.graphics.setColor(0, 0, 0); // background black
        canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);

        // background1 is drawn at x 0 and background2 at x 120, the right edge of the
        // 120-pixel-wide board.
        canvas.drawRegion(0, 0, this.background1Image.getWidth(), this.background1Image.getHeight(), 0, 0, this.background1Image);
        canvas.drawRegion(120, 0, this.background2Image.getWidth(), this.background2Image.getHeight(), 0, 0, this.background2Image);

        // Paint content using the current state
        switch (state) {
            case stateIdle:
            case stateSwap:
                updatePlaying();
                break;

            case stateMatch:
                // stateMatch also runs updatePlaying, so the board keeps drawing and updating
                // while the game waits for a soft key.
                updatePlaying();
                updateIdle();
                break;

            case stateFall:
                // In stateFall the board is still drawn and updated each frame.
                updatePlaying();
                updateMatch();
                break;
        }

        drawHud();

        // The banner shows for a fixed number of frames, after which drawLevelUp clears
        // board.levelUp itself.
        if (board.levelUp) drawLevelUp();

        // soft key bar
        if (continueShown) {
            // A 15-pixel white strip along the bottom edge, with black labels: Continue at the
            // left and Exit at the right.
            canvas.graphics.setColor(255, 255, 255);
            canvas.graphics.fillRect(0, canvas.height - 15, canvas.width, 15);
            canvas.graphics.setColor(0, 0, 0); // key text color
            canvas.graphics.drawString("Continue", 0, canvas.height - 15, 0);

            // The RIGHT | TOP anchor puts the text's right edge at canvas.width.
            canvas.graphics.drawString("Exit", canvas.width, canvas.height - 15, Graphics.RIGHT | Graphics.TOP);
        }

        // The overlay is drawn last so it covers the board and the HUD.
        overlay.paint();
    }

    void drawHud() {
        drawCounter(hudX, hudY, board.getPoints());
    }

    /**
     * Draws a number centered on x, clipped to the board area.
     */
    void drawSprite(int x, int y, int number) {
        // The digits are drawn in board coordinates and clipped to the board. top is y clamped to
        // 0, and srcY skips the strip rows above it. With a 10-pixel strip and y = -4, bottom = 6,
        // top = 0 and srcY = 4, so only the lower 6 rows are drawn. clipBottom stops drawing at
        // 120.
        int boardPixelH = boardSize * tileSize;
        int bottom = y + digitsImage.getHeight();
        int top = max(y, 0);
        int srcY = digitsImage.getHeight() - (bottom - top);
        int clipBottom = min(bottom, boardPixelH);
        String s = String.valueOf(number);
        // The digit strip holds 0 to 9 side by side, so each digit is a tenth of its width.
        int digitW = digitsImage.getWidth() / 10;
        int posX = x - (digitW * s.length()) / 2;
        int remainder = number;
        // Digits are taken from the most significant one down. For 305 the powers are 100, 10 and
        // 1, giving the digits 3, 0 and 5.
        for (int a = s.length(); a > 0; a--) {
            int power = 1;
            for (int b = 0; b < a - 1; b++) {
                power *= 10;
            }
            int digit = remainder / power;
            remainder -= digit * power;
            canvas.drawRegion(boardX + posX, boardY + top, digitW, clipBottom - top, digit * digitW, srcY, this.digitsImage);
            posX += digitW;
        }
    }

    void onShow() {
    }

    void onHide() {
    }

    boolean isReady() {
        return true;
    }

    /**
     * Selects the cell under the cursor, deselects it when chosen again,
     * or swaps it with the selected cell when both are neighbours.
     */
    void handleCursor() {
        // The first press records the cursor cell as the selection.
        if (!selectionShown) {
            selectedPos.x = controller.getPosition().x;
            selectedPos.y = controller.getPosition().y;
            selectionShown = true;
        } else if (controller.getPosition().x != selectedPos.x || controller.getPosition().y != selectedPos.y) {
            // A Manhattan distance of 1 means an orthogonal neighbour. From (3, 4), a press on (4,
            // 4) swaps the two gems, while (4, 5) has distance 2 and only moves the selection
            // there.
            if (abs(controller.getPosition().x - selectedPos.x) + abs(controller.getPosition().y - selectedPos.y) == 1) {
                targetPos.x = controller.getPosition().x;
                targetPos.y = controller.getPosition().y;
                // The selection stays shown after a swap; drawBoardCleared clears it once a match
                // is drawn.
                board.swap(selectedPos, targetPos);
            } else {
                selectedPos.x = controller.getPosition().x;
                selectedPos.y = controller.getPosition().y;
            }
        } else {
            // Pressing the selected cell again deselects it.
            selectionShown = false;
        }
    }

    // ═══════════════════════════════════════════════

    void updateMatch() {
    }

    void updateFall() {
    }

    void resetSelection() {
    }

    void onTick(int m) {
    }

    void drawSelection() {
        // The marker goes at the selected cell's pixel corner, offset by the board position like
        // the gems.
        int px = boardX + selectedPos.x * tileSize;
        int py = boardY + selectedPos.y * tileSize;
        canvas.drawRegion(px, py, this.mouseSelectImage.getWidth(), this.mouseSelectImage.getHeight(), 0, 0, this.mouseSelectImage);
    }

    void updateRefill() {
    }

    /**
     * Draws a gem tile, clipped to the board area.
     */
    void drawTile(int left, int top, int color, int frame) {
        // The board is square, so the right and bottom limits are both 120 pixels, and drawTile
        // takes coordinates relative to the board.
        int boardRight = boardSize * tileSize;
        int boardBottom = boardSize * tileSize;
        int tileRight = left + tileSize;
        int tileBottom = top + tileSize;

        // Tiles lying wholly outside 0..120 in either direction are skipped. For example, a gem
        // still above the board at top = -15 has tileBottom 0 and is not drawn.
        if (left >= boardRight || tileRight <= 0 || top >= boardBottom || tileBottom <= 0) {
            return;
        }

        // Clamp to board bounds
        int srcX = max(left, 0);
        int srcY = max(top, 0);
        // visW and visH work out to srcX - left and srcY - top, the pixels cut off at the left and
        // top. With top = -6, tileBottom is 9, srcY is 0 and visH is 6, so the source starts 6
        // rows into the image.
        int visW = tileSize - (tileRight - srcX);
        int visH = tileSize - (tileBottom - srcY);

        // Clip source if tile extends past board edge
        int clipRight = min(tileRight, boardRight);
        int clipBottom = min(tileBottom, boardBottom);

        // Each gem image holds its frames side by side, tileSize wide, so frame picks the
        // column. Frame 2 with the crop above reads from x = 30 + cut-off pixels.
        int fx = visW + frame * tileSize;

        // The drawn size shrinks by the clipped part: the tile with top = -6 draws clipBottom -
        // srcY = 9 rows at screen row boardY.
        canvas.drawRegion(srcX + boardX, srcY + boardY,
                clipRight - srcX, clipBottom - srcY,
                fx, visH, gemImages[color]);
    }


    /**
     * paint reads these images and their sizes, so loadImages has to have run before the first
     * frame. The diamond files fill gem indices 0 to 6 in order.
     */
    void loadImages()  {
        gemImages[0] = new SpriteImage("/brisavo/diamond1.png");
        gemImages[1] = new SpriteImage("/brisavo/diamond2.png");
        gemImages[2] = new SpriteImage("/brisavo/diamond3.png");
        gemImages[3] = new SpriteImage("/brisavo/diamond4.png");
        gemImages[4] = new SpriteImage("/brisavo/diamond5.png");
        gemImages[5] = new SpriteImage("/brisavo/diamond6.png");
        gemImages[6] = new SpriteImage("/brisavo/diamond7.png");
        expScrollImage = new SpriteImage("/brisavo/expscroll.png");
        timeScrollImage = new SpriteImage("/brisavo/timescroll.png");
        digitsImage = new SpriteImage("/brisavo/digits.png");
        levelUpImage = new SpriteImage("/brisavo/levelup.png");
        mouseSelectImage = new SpriteImage("/brisavo/MouseSeled.png");
        mouseMoveImage = new SpriteImage("/brisavo/MouseMoveto.png");
        background1Image = new SpriteImage("/brisavo/background1.png");
        background2Image = new SpriteImage("/brisavo/background2.png");
        gameOverImage = new SpriteImage("/brisavo/gameover.png");
    }

    // ═══════════════════════════════════════════════
    // DRAWING
    // ═══════════════════════════════════════════════

    void onStart()  {
    }

    void onEnd()  {
    }

    /** Draws the cursor. */
    void drawCursor() {
        controller.paint();
    }

    /** Draws the gems with their fall offsets. */
    void drawBoard() {
        // The coordinates here are board-relative; drawTile adds boardX and boardY.
        for (int a = 0; a < boardSize; a++) {
            for (int b = 0; b < boardSize; b++) {
                int screenX = a * tileSize;
                int baseY = b * tileSize;
                // min keeps a gem from being drawn below its own cell. For row 5 (baseY 75), a
                // fall offset of 30 draws the gem at 45, two rows up, while a negative offset
                // leaves it at 75.
                int drawY = min(baseY - board.getFallOffset(a, b), baseY);
                int gem = board.getGem(a, b);
                drawTile(screenX, drawY, gem, 0);
            }
        }
    }

    /** Draws the board during a swap, with the two swapped gems on top. */
    void drawPieces() {
        // Every cell except the two being swapped is drawn in place; those two are drawn
        // afterwards at the animated positions the board reports.
        for (int a = 0; a < boardSize; a++) {
            for (int b = 0; b < boardSize; b++) {
                if ((a != selectedPos.x || b != selectedPos.y) && (a != targetPos.x || b != targetPos.y)) {
                    int gem = board.getGem(a, b);
                    int screenX = boardX + a * tileSize;
                    int screenY = boardY + b * tileSize;
                    canvas.drawRegion(screenX, screenY, tileSize, gemImages[gem].getHeight(), 0, 0, this.gemImages[gem]);
                }
            }
        }
        Cell first = board.getFirstSwapPosition();
        Cell second = board.getSecondSwapPosition();
        // The order decides which moving gem ends up on top: the one drawn second covers the other
        // where they overlap.
        if (board.isForwardSwap()) {
            drawSwapTile(first.x, first.y, board.getGem(selectedPos.x, selectedPos.y), mouseSelectImage);
            drawSwapTile(second.x, second.y, board.getGem(targetPos.x, targetPos.y), mouseMoveImage);
        } else {
            drawSwapTile(second.x, second.y, board.getGem(targetPos.x, targetPos.y), mouseMoveImage);
            drawSwapTile(first.x, first.y, board.getGem(selectedPos.x, selectedPos.y), mouseSelectImage);
        }
    }

    /**
     * x and y are pixel offsets inside the board, not cell indices, and the marker image is drawn
     * over the gem.
     */
    void drawSwapTile(int x, int y, int gem, SpriteImage marker) {
        canvas.drawRegion(boardX + x, boardY + y, tileSize, tileSize, 0, 0, gemImages[gem]);
        canvas.drawRegion(boardX + x, boardY + y, marker.getWidth(), marker.getHeight(), 0, 0, marker);
    }

    void drawBoardCleared() {
        // Matched cells show the sprite column given by getSparkFrame; all other cells use column
        // 0.
        int spark = board.getSparkFrame();
        for (int a = 0; a < boardSize; a++) {
            for (int b = 0; b < boardSize; b++) {
                int gem = board.getGem(a, b);
                int screenX = boardX + a * tileSize;
                int screenY = boardY + b * tileSize;
                int spriteX = 0;
                if (board.isMatched(a, b)) {
                    spriteX = spark * tileSize;
                }
                canvas.drawRegion(screenX, screenY, tileSize, tileSize, spriteX, 0, this.gemImages[gem]);
            }
        }
        // Drawing a match ends the current selection, so the next fire press starts a new one.
        selectionShown = false;
    }

    void animateMatch() {
        // 6 frames total: 0-2 brightening, 3-5 returning to normal
        int flashPhase = flashStep >= 3 ? 6 - flashStep : flashStep;

        // flashPhase runs 0, 1, 2, 3, 2, 1 for flashStep 0 to 5 and picks the sprite column of the
        // highlighted cell.
        for (int a = 0; a < boardSize; a++) {
            for (int b = 0; b < boardSize; b++) {
                int gem = board.getGem(a, b);
                int screenX = boardX + a * tileSize;
                int screenY = boardY + b * tileSize;

                // Only the cursor cell gets the highlight
                int spriteX = 0;
                if (cursor.x == a && cursor.y == b) {
                    spriteX = flashPhase * tileSize;
                }

                canvas.drawRegion(screenX, screenY, tileSize, tileSize, spriteX, 0, this.gemImages[gem]);
            }
        }

        // After six frames the flash ends, flashStep goes back to 0 and the cursor returns to the
        // activated cell.
        flashStep++;
        if (flashStep >= 6) {
            matching = false;
            flashStep = 0;
            controller.setPosition(cursor);
        }
    }

    void selectCell() {
        // The flash starts only when board.activate accepts the cell; a refused cell leaves the
        // screen as it was.
        cursor.x = controller.getPosition().x;
        cursor.y = controller.getPosition().y;
        if (board.activate(cursor)) {
            matching = true;
            flashStep = 0;
        }
    }

    void drawParticles() {
        for (int a = 0; a < board.getParticleCount(); a++) {
            Particle part = board.getParticle(a);
            if (part.position.y + tileSize >= -tileSize * particleLimit) {
                // Particles above the top are drawn from y 0, each showing its value as a number
                // centred on its x.
                drawSprite(part.position.x, max(0, part.position.y), part.value);
            }
        }
    }

    /** Draws a number centered on x. */
    void drawCounter(int x, int y, int number) {
        // The same digit loop as drawSprite, but in screen coordinates and without clipping. For
        // 42 with 6-pixel digits centred on 88, drawing starts at x 82.
        String s = String.valueOf(number);
        int digitW = digitsImage.getWidth() / 10;
        int posX = x - (digitW * s.length()) / 2;
        int remainder = number;
        for (int a = s.length(); a > 0; a--) {
            int power = 1;
            for (int b = 0; b < a - 1; b++) {
                power *= 10;
            }
            int digit = remainder / power;
            remainder -= digit * power;
            canvas.drawRegion(posX, y, digitW, digitsImage.getHeight(), digit * digitW, 0, this.digitsImage);
            posX += digitW;
        }
    }

    void onPauseGame() {
    }

    /** Draws the gems at their current falling positions. */
    void drawFalling() {
        int boardPixelH = boardSize * tileSize;
        for (int a = 0; a < boardSize; a++) {
            for (int b = 0; b < boardSize; b++) {
                // tilePositions is row-major, so cell (a, b) is entry b*8 + a (cell (2, 3) is
                // entry 26). Each entry holds a pixel position, not a cell.
                Cell tile = board.tilePositions[b * boardSize + a];
                // Tiles whose y is past the board's 120-pixel height are skipped; drawTile clips
                // the rest.
                if (tile.y <= boardPixelH) {
                    drawTile(tile.x, tile.y, board.getGem(a, b), 0);
                }
            }
        }
    }

    void drawFlash()  {
    }

    /** Moves the displayed bar value towards the target by at most 2 per frame. */
    void updateTimerBar() {
        targetTime = board.getTimerValue();
        if (targetTime - displayedTime != 0) {
            int step = 2;
            // Within 2 of the target the step is the exact remaining difference; otherwise it is 2
            // with the difference's sign. Going from 10 to 5, the bar shows 8, 6 and then 5.
            if (step > abs(targetTime - displayedTime)) {
                step = targetTime - displayedTime;
            } else {
                step = step * ((targetTime - displayedTime) / abs(targetTime - displayedTime));
            }
            displayedTime += step;
        }
        drawTimerBar(displayedTime);
    }

    /** Draws the vertical scroll bar; it blinks while the level-up banner shows. */
    void drawTimerBar(int barHeight) {
        if (board.levelUp) {
            if (levelUpTicks % 2 == 0) {
                // The source starts at height - barHeight, so only the bottom barHeight rows of
                // the scroll are shown, growing upwards. Drawing happens only on even
                // levelUpTicks, which makes the bar blink.
                canvas.drawRegion(timerBarX + 6, 125 - barHeight, timeScrollImage.getWidth(), timeScrollImage.getHeight(), 0, timeScrollImage.getHeight() - barHeight, timeScrollImage);
            }
        } else {
            // The bar's bottom sits at y 125, so a barHeight of 40 places its top at y 85.
            canvas.drawRegion(timerBarX + 6, 125 - barHeight, timeScrollImage.getWidth(), timeScrollImage.getHeight(), 0, timeScrollImage.getHeight() - barHeight, timeScrollImage);
        }
    }

    void enterGameOver()  {
        // stateFall serves as the game-over state, where releasing a key returns to the menu.
        state = stateFall;
    }

    void onGameOverTick() {
    }

    void drawGameOver() {
        // Centred horizontally, with its top 15 pixels above the vertical centre.
        canvas.drawRegion(canvas.width / 2 - this.gameOverImage.getWidth() / 2, canvas.height / 2 - 15, this.gameOverImage.getWidth(), this.gameOverImage.getHeight(), 0, 0, this.gameOverImage);
    }

    void tickGameOver() {
        onGameOverTick();
    }

    /** Draws the board according to the board's animation phase. */
    void drawState() {
        switch (board.getPhase()) {
            case 1:
                // Phase 1 draws the gems shifted by their fall offsets.
                drawBoard();
                break;

            case 2:
                // Phase 2 is the swap animation.
                drawPieces();
                break;

            case 3:
                // Phase 3 shows matched gems with their spark frames.
                drawBoardCleared();
                break;

            case 4:
            case 5:
                // Phases 4 and 5 both draw the gems from their pixel positions in tilePositions.
                drawFalling();
                break;

            case 6:
                drawFlash();
                break;

            case 7:
                drawGameOver();
                // Score beats the lowest high score entry
                if (!scoreEntered && progress.highScores[4] < board.score) {
                    // This check runs on every frame in phase 7 until exitGame enters the score.
                    exitGame();
                    return;
                }
                break;

            default:
                // Phase 0, the resting board, draws every gem at its cell and then the selection
                // marker and the cursor over them.
                for (int a = 0; a < boardSize; a++) {
                    for (int b = 0; b < boardSize; b++) {
                        int gem = board.getGem(a, b);
                        int screenX = boardX + a * tileSize;
                        int screenY = boardY + b * tileSize;
                        canvas.drawRegion(screenX, screenY, tileSize,
                                gemImages[gem].getHeight(),
                                0, 0, this.gemImages[gem]);
                    }
                }
                // Draw selection highlight
                if (selectionShown) {
                    drawSelection();
                }
                drawCursor();
                break;
        }
    }

    /**
     * Shows the banner on 8 calls (levelUpTicks 1 to 8). The ninth call resets the counter and
     * clears board.levelUp, which also stops the timer bar blinking.
     */
    void drawLevelUp() {
        if (levelUpTicks < 8) {
            levelUpTicks++;
            canvas.drawRegion(canvas.width / 2 - this.levelUpImage.getWidth() / 2, canvas.height / 2, this.levelUpImage.getWidth(), levelUpImage.getHeight(), 0, 0, this.levelUpImage);
        } else {
            levelUpTicks = 0;
            board.levelUp = false;
        }
    }

    /**
     * drawState reads progress.highScores[4] once the board reaches phase 7, so progress is needed
     * by then.
     */
    void setProgress(Progress progress) {
        this.progress = progress;
    }

    /**
     * Hands this screen to the overlay for score entry and sets scoreEntered, so the phase 7 check
     * opens the overlay only once.
     */
    void exitGame() {
        overlay.open(this);
        scoreEntered = true;
    }
}
