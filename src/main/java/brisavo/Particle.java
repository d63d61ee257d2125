package brisavo;

/**
 * The points of a cleared line, rising from where the line was.
 */
public class Particle {
    Cell position = new Cell(0, 0);
    int value;
    // Ticks since the line was cleared; the board drops the particle after a short rise.
    int age;
}
