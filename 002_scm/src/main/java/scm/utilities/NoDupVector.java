package scm.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is identical in usage to Vector except that
 * there is never any possibility of duplicates.  So
 * it doesn't matter where you use this implementation of
 * a generic, you can never end up with a vector that has
 * duplicates in it.
 *
 * @see java.util.Vector
 */

public class NoDupVector extends Vector {

   public NoDupVector() {
      super();
   }
   
   // Goody, a copy constructor
   public NoDupVector( Vector v_input ) {
      super();
      if ( v_input == null ) {
         return;
      }

      // A source vector holding duplicates throws IllegalArgumentException at the second copy. A
      // null source gives an empty vector.
      for ( Iterator iter = v_input.iterator(); iter.hasNext(); ) {
         add( iter.next() );
      }
   }
   
      // 
      // We can't allow this to happen without informing the
      // caller of our raving disagreement with that they're doing
      //
      public void add( int index, Object element ) throws IllegalArgumentException {

         if ( super.contains( element ) ) {
            throw new IllegalArgumentException( "Element Already Exists" );
         }
         else {
            super.add( index, element );
         }
   }
      
   public boolean addItem( Object o ) throws IllegalArgumentException {
       
      // addItem and addElement go through add(Object), so they reject duplicates the same way.
      return add( o );
   }

   public void addElement( Object o ) throws IllegalArgumentException {
       
      add( o );
   }
      
 
   public boolean add( Object o ) throws IllegalArgumentException {
         
      // contains() compares with equals(), so an equal but distinct object is rejected too.
      if ( super.contains( o ) ) {
         throw new IllegalArgumentException( "Element Already Exists" );
      }
      else {
         super.add( o );
         return true;
      }
   }

   public boolean addAll( Collection c ) throws UnsupportedOperationException {

      // Both addAll forms always throw, so bulk additions cannot bypass the duplicate check.
      throw new UnsupportedOperationException( "addAll(Collection) Is Not Implemented" );
   }

   public boolean addAll( int i, Collection c ) throws UnsupportedOperationException {

      throw new UnsupportedOperationException( "addAll(int,Collection) Is Not Implemented" );
   }

   public void insertElementAt(Object obj, int index) throws IllegalArgumentException {

      if ( super.contains( obj ) ) {
         throw new IllegalArgumentException( "Element Already Exists" );
      }
      else {
         super.insertElementAt( obj, index );
      }
   }

   public void setElementAt(Object obj, int index) throws IllegalArgumentException {

      // The check also sees the element currently at index, so writing it back to its own slot, or
      // writing an equal one, throws.
      if ( super.contains( obj ) ) {
         throw new IllegalArgumentException( "Element Already Exists" );
      }
      else {
         super.setElementAt( obj, index );
      }
   }

   public Object set( int index, Object element ) throws IllegalArgumentException {

      // The check also sees the element currently at index, so writing it back to its own slot, or
      // writing an equal one, throws.
      if ( super.contains( element ) ) {
         throw new IllegalArgumentException( "Element Already Exists" );
      }
      else {
         return super.set( index, element );
      }
   }
}
