/*
 * Groups three atoms as a triangle and answers whether another triad has the same corners in any
 * order, and which corner remains once two are given.
 */
package coordinator;

import java.util.ArrayList;

public class Triad
{
   private ArrayList<Atom> corners;
   public Triad(Atom first, Atom second, Atom third, boolean trial)
   {
      corners = new ArrayList<Atom>(3);
      corners.add(first); corners.add(second); corners.add(third);
   }
    
    public Triad(Atom first, Atom second, Atom third) {
  
        corners = new ArrayList<>(3);  
        corners.add (first); corners.add(second); corners.add(third);
        // Unlike the four-argument form, this also passes the triad to add on each corner.
        first.add (this); second.add(this);  third.add(this);
   }
     
   public boolean identical(Triad t)
   {
       if (t.corners.contains (corners.get( 0)) &&
           t.corners.contains (corners.get( 1)) &&
           t.corners.contains (corners.get( 2))
          )
         return true;
      return false;
   }
   
   public Atom not(Atom first, Atom second)
   {
      for(int i=0; i<3;i++)
      {
         Atom trial = corners.get(i);
         // Compared by reference; null if every corner matches first or second.
         if(trial != first && trial != second) return trial;
      }
      return null;
   }
}
