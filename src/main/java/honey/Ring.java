/*
 * An ordered list of atoms in a periodic box of size Lxa by Lya. Its centre unwraps each atom
 * against the first by minimum image, averages, and folds the result back into the box.
 */
package honey;

import java.util.ArrayList;

public class Ring
{
   private ArrayList<Atom> atoms;
   private double Lxa,Lya;

   public Ring(double lxa, double lya)
   {
      atoms = new ArrayList<>();
      Lxa = lxa;
      Lya = lya;
   }

   public Atom atom(int j) { return atoms.get(j); }

   public void add_atom(Atom o) { atoms.add(o); }
    
   public void remove_atom(int j) { atoms.remove(j); }
    
   public int size() { return atoms.size(); }

   /**
    * Needs at least one atom, since get(0) throws on an empty ring; Lxa = 10 with atoms at 9 and 1
    * turns 1 into 11, mean 10, folded to 0.
    */
   public double x()
   {
      double x0,x,t;
      x0 = atoms.get(0).x();
      x = x0;
      for(int j = 1; j < atoms.size(); j++){
         t = atoms.get(j).x();
         if ( (x0-t) > Lxa/2.) t += Lxa;
         if ( (x0-t) < -Lxa/2.) t -= Lxa;
         x += t;
      }
      x /= atoms.size();
      x = (x+Lxa)%Lxa;
      return x;
   }

   public double y()
   {
      double y0,y,t;
      y0 = atoms.get(0).y();
      y = y0;
      for(int j = 1; j < atoms.size(); j++){
         t = atoms.get(j).y();
         if ( (y0-t) > Lya/2.) t += Lya;
         if ( (y0-t) < -Lya/2.) t -= Lya;
         y += t;
      }
      y /= atoms.size();
      y = (y+Lya)%Lya;
      return y;
   }

   /**
    * Subtracts the folded centres directly, without a periodic shift.
    */
   public double distance(Ring other)
   {
      double x1 = this.x();
      double y1 = this.y();
      double x2 = other.x();
      double y2 = other.y();
      double a = x1 - x2;
      double b = y1 - y2;
      return Math.sqrt(a*a + b*b);
   }

   /**
    * Returns -1 for the same object, otherwise counts this ring's atoms found in the other by
    * reference, each match counted once.
    */
   public int common_atoms(Ring other)
   {
      boolean found;
      int n = 0;


      if(this.equals(other))
         return -1;

      for(int j = 0; j < atoms.size(); j++)
      {
         found = false;
         for(int k = 0; !found && k < other.atoms.size(); k++)
          {
            if(atoms.get(j).equals(other.atoms.get(k)))
            {
               n++;
               found = true;
            }
         }

      }
      return n;
   }
}
