package telrovia.telrovia.model;

/**
 * A video category: one MediaStore bucket, by its display name.
 */
public class Album {
    /**
     * Null when made with the no-argument constructor; toString then returns null.
     */
    public String name;

    public Album() {
    }

    public Album(String name) {
        this.name = name;
    }

    // The category spinner shows toString().
    @Override
    public String toString() {
        return name;
    }
}
