package brisavo;

import java.util.Random;
import java.util.Vector;

/**
 * The 8x8 board of gems: the match-three rules, the timer, and the animation phases that the
 * screen draws. Cells are (x = column, y = row); pixel positions are inside the board.
 */
public class Board {
    static final int size = 8;
    static final int tileSize = 15;
    // The height of timescroll.png; the timer is kept in tenths of a pixel.
    static final int timerHeight = 110;
    static final int timerFull = timerHeight * 10;
    // Points to reach for each level.
    static final int levelGoal = 300;

    // Ticks and pixels of the animations, at 10 ticks a second.
    int dropSpeed = 15;
    int swapTicks = 5;
    int sparkTicks = 6;
    int fallSpeed = 5;
    int particleRise = 2;
    int particleLife = 8;

    /** Gem colours 0-6, index y * 8 + x. */
    int[] gems = new int[size * size];
    boolean[] matched = new boolean[size * size];
    Cell[] tilePositions = new Cell[size * size];
    Vector particles = new Vector();
    Random random = new Random();

    int score;
    int level;
    int timer;
    boolean levelUp;

    // 0 idle, 1 drop-in, 2 swap, 3 sparkle, 4 fall, 7 game over.
    int phase;
    // Ticks spent in the running phase.
    int step;
    // 0 for the lines of the player's swap, one more for each cascade.
    int chain;
    boolean changed;
    boolean forward;
    Cell first = new Cell(0, 0);
    Cell second = new Cell(0, 0);

    public Board() {
        for (int a = 0; a < tilePositions.length; a++) {
            tilePositions[a] = new Cell(0, 0);
        }
    }

    void reset() {
        for (int a = 0; a < gems.length; a++) {
            // A gem that would end a line with the two before it, across or down, is drawn again.
            do {
                gems[a] = random.nextInt(7);
            } while (endsLine(a));
        }
        score = 0;
        level = 1;
        timer = timerFull;
        levelUp = false;
        particles.removeAllElements();
        changed = true;
        start(1);
    }

    boolean endsLine(int a) {
        int x = a % size;
        int y = a / size;
        return x >= 2 && gems[a - 1] == gems[a] && gems[a - 2] == gems[a]
                || y >= 2 && gems[a - size] == gems[a] && gems[a - 2 * size] == gems[a];
    }

    void start(int newPhase) {
        phase = newPhase;
        step = 0;
    }

    int getPhase() {
        return phase;
    }

    boolean hasChanged() {
        return changed;
    }

    int getGem(int x, int y) {
        return gems[y * size + x];
    }

    int getPoints() {
        return score;
    }

    int getTimerValue() {
        return timer / 10;
    }

    /** One tick: moves the running animation on and starts the next when it ends. */
    void update() {
        changed = false;
        moveParticles();
        step++;
        switch (phase) {
            case 0:
                // The timer drains faster on each level.
                timer -= level + 1;
                if (timer <= 0) {
                    timer = 0;
                    start(7);
                }
                break;
            case 1:
                if (getFallOffset(0, 0) == 0) {
                    start(0);
                }
                break;
            case 2:
                if (step >= swapTicks) {
                    endSwap();
                }
                break;
            case 3:
                if (step >= sparkTicks) {
                    startFall();
                }
                break;
            case 4:
                if (moveTiles()) {
                    chain++;
                    if (!sparkle()) {
                        start(0);
                    }
                }
                break;
        }
    }

    /** Ends the running animation at once, with the result it would have reached. */
    void skipAnimation() {
        int running = phase;
        while (phase == running && phase >= 1 && phase <= 4) {
            update();
        }
    }

    /** In phase 1, how many pixels the gem still is above its cell. */
    int getFallOffset(int x, int y) {
        return Math.max(0, size * tileSize - step * dropSpeed);
    }

    void swap(Cell a, Cell b) {
        first.x = a.x;
        first.y = a.y;
        second.x = b.x;
        second.y = b.y;
        forward = true;
        chain = 0;
        exchange();
        start(2);
    }

    // The gems trade cells when a swap starts, so each then moves from the other's cell into its own.
    void exchange() {
        exchange(first.y * size + first.x, second.y * size + second.x);
        changed = true;
    }

    void exchange(int a, int b) {
        int gem = gems[a];
        gems[a] = gems[b];
        gems[b] = gem;
    }

    Cell getFirstSwapPosition() {
        return swapPosition(second, first);
    }

    Cell getSecondSwapPosition() {
        return swapPosition(first, second);
    }

    Cell swapPosition(Cell from, Cell to) {
        return new Cell((from.x * (swapTicks - step) + to.x * step) * tileSize / swapTicks,
                (from.y * (swapTicks - step) + to.y * step) * tileSize / swapTicks);
    }

    boolean isForwardSwap() {
        return forward;
    }

    // A swap that made a line goes on to sparkle; one that made none is swapped back.
    void endSwap() {
        if (forward && !sparkle()) {
            forward = false;
            exchange();
            start(2);
        } else if (!forward) {
            start(0);
        }
    }

    /** Scores the lines on the board and starts their sparkle; false when there are none. */
    boolean sparkle() {
        if (findLines(true) == 0) {
            return false;
        }
        if (score >= level * levelGoal) {
            level++;
            timer = timerFull;
            levelUp = true;
        }
        start(3);
        return true;
    }

    boolean isMatched(int x, int y) {
        return matched[y * size + x];
    }

    /** The spark frames follow the gem and its three flash tints in each gem strip. */
    int getSparkFrame() {
        return 4 + step * 3 / sparkTicks;
    }

    /**
     * Marks every line of three or more, across and down, and returns how many there are. With
     * score set, each line's points are added and rise as a particle.
     */
    int findLines(boolean score) {
        for (int a = 0; a < matched.length; a++) {
            matched[a] = false;
        }
        int lines = 0;
        for (int a = 0; a < size; a++) {
            lines += findLines(a * size, 1, score);
            lines += findLines(a, size, score);
        }
        return lines;
    }

    // The lines in the row or column of 8 cells from index start, stride apart.
    int findLines(int start, int stride, boolean score) {
        int lines = 0;
        int runStart = 0;
        for (int k = 1; k <= size; k++) {
            if (k < size && gems[start + k * stride] == gems[start + runStart * stride]) {
                continue;
            }
            if (k - runStart >= 3) {
                lines++;
                for (int m = runStart; m < k; m++) {
                    matched[start + m * stride] = true;
                }
                if (score) {
                    addPoints(start + runStart * stride, start + (k - 1) * stride, k - runStart);
                }
            }
            runStart = k;
        }
        return lines;
    }

    // Each gem of a line is worth 10, times one more for each step of a cascade.
    void addPoints(int from, int to, int length) {
        int points = length * 10 * (chain + 1);
        score += points;
        Particle particle = new Particle();
        particle.position.x = (from % size + to % size + 1) * tileSize / 2;
        particle.position.y = (from / size + to / size) * tileSize / 2;
        particle.value = points;
        particles.addElement(particle);
    }

    void moveParticles() {
        for (int a = particles.size() - 1; a >= 0; a--) {
            Particle particle = getParticle(a);
            particle.position.y -= particleRise;
            particle.age++;
            if (particle.age >= particleLife) {
                particles.removeElementAt(a);
            }
        }
    }

    int getParticleCount() {
        return particles.size();
    }

    Particle getParticle(int index) {
        return (Particle) particles.elementAt(index);
    }

    /** Clears the lines; the gems above fall into the gaps and new gems fall in from above. */
    void startFall() {
        for (int x = 0; x < size; x++) {
            int to = size - 1;
            for (int y = size - 1; y >= 0; y--) {
                int gem = gems[y * size + x];
                if (!matched[y * size + x]) {
                    gems[to * size + x] = gem;
                    setTile(x, to, y * tileSize);
                    to--;
                }
            }
            for (int y = to; y >= 0; y--) {
                gems[y * size + x] = random.nextInt(7);
                setTile(x, y, (y - to - 1) * tileSize);
            }
        }
        changed = true;
        start(4);
    }

    void setTile(int x, int y, int pixelY) {
        tilePositions[y * size + x].x = x * tileSize;
        tilePositions[y * size + x].y = pixelY;
    }

    // Moves each falling gem towards its cell; true once all are there.
    boolean moveTiles() {
        boolean done = true;
        for (int a = 0; a < tilePositions.length; a++) {
            int target = a / size * tileSize;
            if (tilePositions[a].y < target) {
                tilePositions[a].y = Math.min(target, tilePositions[a].y + fallSpeed);
                done = false;
            }
        }
        return done;
    }

    /**
     * Whether swapping the gem in c with one of its neighbours would make a line, while the board
     * is idle. No gem changes.
     */
    boolean activate(Cell c) {
        if (phase != 0) {
            return false;
        }
        int a = c.y * size + c.x;
        return wouldLine(a, c.x > 0, a - 1) || wouldLine(a, c.x < size - 1, a + 1)
                || wouldLine(a, c.y > 0, a - size) || wouldLine(a, c.y < size - 1, a + size);
    }

    boolean wouldLine(int a, boolean inside, int b) {
        if (!inside) {
            return false;
        }
        exchange(a, b);
        boolean line = findLines(false) > 0;
        exchange(a, b);
        return line;
    }
}
