/*
 * Holds a point's 2D position, up to seven neighbour links and the triangles it belongs to. A mesh
 * is built by first linking nearby points and then recording triangles on each corner. Links and
 * triangles are held by reference, so a point moved with update keeps them.
 */
package misc;

import java.util.ArrayList;

public class NewAtom {


    private double x, y;
    private ArrayList <NewAtom> neighbors = new ArrayList <NewAtom> (7);
    private ArrayList <Triangle> triangles = new ArrayList <Triangle> (7);


    public NewAtom (double x, double y) {

        this.x = x; this.y = y;

    }

    public NewAtom (double x, double y, double z) {

        this.x = x; this.y = y;

    }

    public double x () {

        return x;

    }

    public double y () {

        return y;

    }

    public void update (double x, double y) {

        this.x = x;
        this.y = y;

    }

    public int add (NewAtom neighbor) {

        // At seven neighbours the link is refused and 1 is returned; 0 means it was stored.
        if (neighbors.size() < 7) {

            neighbors.add(neighbor);
            return 0;

        } else return 1;

    }

    public NewAtom neighbor (int i) {

        if (i < neighbors.size()) return neighbors.get(i);
        else return null;

    }

    public boolean neighbor (NewAtom another) {

        if (neighbors.contains(another)) return true;
        else return false;

    }

    public int neighbors () {

        return neighbors.size();

    }

    public void add (Triangle triangle) {

        triangles.add(triangle);

    }

    /**
     * True if any triangle already recorded here has both a and b as corners, which lets callers
     * avoid recording the same triangle twice.
     */
    public boolean triangle (NewAtom a, NewAtom b) {

        for (int k = 0; k < triangles.size(); k++) {

            Triangle triangle = triangles.get(k);
            if (triangle.contains(a) && triangle.contains(b)) return true;

        }

        return false;

    }

    /**
     * Counts the recorded triangles that have the given point as a corner.
     */
    public int triangles (NewAtom another) {

        int n = 0;

        for (int k = 0; k < triangles.size(); k++) {

            if (triangles.get(k).contains(another)) n++;

        }

        return n;

    }


}
