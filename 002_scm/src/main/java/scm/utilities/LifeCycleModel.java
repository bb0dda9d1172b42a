package scm.utilities;

import java.awt.Point;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

import scm.exceptions.AlreadyExistsException;
import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;
import scm.transport.WorkflowSegment_d;

public class LifeCycleModel {

   private Vector phases = null;  //  In the model, two distinct phases can not have the
                                  //  same name!
   private Vector arcs = null;
   private String name = null;

   public static String elementName = "LifeCycle";
   public static String nameAttribute = "name";

   public LifeCycleModel(String name) {
      this.name = name;
      phases = new Vector();
      arcs = new Vector();
   }

   public String getName() {
      return name;
   }

   public void changeName( String name ) {
      this.name = name;
   }

   //
   // This method determines if/whether a path exists from the
   // phase 'o' to the phase 'p'
   //
   public boolean pathFormsCycle( WorkflowPhase_d p, WorkflowPhase_d o ) {

      // Get the arcs that have 'o' as their source phase,
      // if there are none then, there can't be a cycle
      Vector nextArcs = getArcsForSourcePhase( o );

      // While we're traversing this path, we'll keep track of the phases that
      // we've encountered so far.  We need to do this so we don't get into an
      // infinite recursion, needless to say...
      Vector phases = new Vector();

      // Make sure to add the initial source phase...
      phases.add( o );

      // And the recursion; note that 'short-circuiting' is vital here...
      for ( int i = 0; i < nextArcs.size(); i++ ) {
         // p_seen is shared by every branch, so a phase explored from one arc is not explored
         // again from another. The first arc that reaches p ends the search.
         if ( leadsToPhase( (WorkflowArc_d)nextArcs.get(i), p, phases) ) {
            return true;
         }
      }

      // If we make it here, then there's no path from o to p...
      return false;
   }

   //
   // This method determines if there's a path from the arc 'a' through to
   // the phase 'p'.  This is basically a recursive function that wanders
   // through the arc mesh looking for an arc that terminates in 'p'...
   //
   public boolean leadsToPhase( WorkflowArc_d a, WorkflowPhase_d p, Vector p_seen ) {

      //
      // Record that this phase has been seen...
      //
      if ( a.getDestPhase() == null ) {
         return false;
      }
      p_seen.add( a.getDestPhase() );

      // Phases are compared by identity, not by name.
      if ( a.getDestPhase() == p ) {
         return true;
      }

      //
      // Get all the arcs that have this destination as their source
      //
      Vector nextArcs = getArcsForSourcePhase( a.getDestPhase() );

      //
      // Check to see if any of these point back to 'p'...
      //
      WorkflowArc_d a_next;
      for ( int i = 0; i < nextArcs.size(); i++ ) {
         a_next = (WorkflowArc_d)nextArcs.get(i);

         //
         // No reason to look at phases that we've seen before...
         //
         if ( p_seen.contains(a_next.getDestPhase()) ) {
            continue;
         }

         if ( leadsToPhase( a_next, p, p_seen) ) {
            return true;
         }
      }

      //
      // If we've gotten here, we've tried all branches and off
      // all of them fall short of leading back to 'p'...
      //
      return false;
   }

   //
   // This method determines all the arcs in the model for which 'p' is the
   // source phase.  If 'p' has no outgoing arcs, this function returns an
   // empty vector.
   //
   public Vector getArcsForSourcePhase( WorkflowPhase_d p ) {

      Vector v = new Vector();
      WorkflowArc_d a;

      for ( int i = 0; i < arcs.size(); i++ ) {
         a = (WorkflowArc_d)arcs.get(i);
         // A bidirectional arc counts as leaving both of its ends, so it is returned whether p is
         // its source or its destination. Its getSourcePhase() and getDestPhase() are not swapped
         // for the caller.
         if ( a.getSourcePhase() == p ) {
            v.add( a );
         }
         else if ( a.getBidirectional() == true ) {
            if ( a.getDestPhase() == p ) {
               v.add( a );               
            }
         }
      }

      return v;
   }

   //
   //   Similar to the above, this method determines which arcs have
   //   that phase as their destination
   //
   public Vector getArcsForDestinationPhase( WorkflowPhase_d p ) {

      Vector v = new Vector();
      WorkflowArc_d a;

      for ( int i = 0; i < arcs.size(); i++ ) {
         a = (WorkflowArc_d)arcs.get(i);
         if ( a.getDestPhase() == p ) {
            v.add( a );
         } else if ( a.getBidirectional() ) {
            if ( a.getSourcePhase() == p ) {
               v.add( a );
            }
         }
      }

      return v;
   }

   //
   //   Looks up an arc by its source and destination phase names.
   //   The conditional string isn't considered; the first matching
   //   arc is returned, or null if there is none.
   //
   public WorkflowArc_d getArcBySourceDestName( String src, String dst ) {

      WorkflowArc_d a;
      for ( int i = 0; i < arcs.size(); i++ ) {
         a = (WorkflowArc_d)arcs.get(i);
         if ( a.getSourcePhaseName().equals(src) ) {
            if ( a.getDestPhaseName().equals(dst) ) {
               return a;
            }
         }
      }

      return null;
   }

   //
   // This method causes a new phase to be added to the model only when it
   // doesn't exist!
   //
   public void addPhase( String s ) throws Exception {

      WorkflowPhase_d p;

      //
      // Iterate through existing 'phases' looking for the one that
      // matches the incoming name.  If found, throw an exception,
      // otherwise, create a new one, using default x & y.
      //
      for ( int i = 0; i < phases.size(); i++ ) {
         p = (WorkflowPhase_d)phases.get(i);
         if ( p.getName().equals( s ) ) {
            throw new Exception( "Phase <" + s + "> already exists" );
         }
      }

      p = new WorkflowPhase_d( s );  // a new one using default x & y 
      phases.add(p);
   }

   //
   // This method causes a new phase to be added to the model only when it
   // doesn't exist!  The position is shifted diagonally until it no longer
   // lies on top of an existing phase.
   //
   public void addPhase( String s, int new_x, int new_y ) throws Exception {

      WorkflowPhase_d p;

      boolean collision = false;
      int offset = 10;
      // The last pass always scans every phase, so a duplicate name is caught even when earlier
      // passes broke off at a collision.
      do {

         collision = false;
         for ( int i = 0; i < phases.size(); i++ ) {
            p = (WorkflowPhase_d)phases.get(i);
            if ( p.getName().equals( s ) ) {
               throw new Exception( "Phase <" + s + "> already exists" );
            }

            // Two phases collide when both coordinates are within 10 of each other. On a collision
            // the position moves 10 down and right, and the scan restarts from the first phase,
            // since the new spot may hit a phase already passed. Example: an existing phase at
            // (100,100) and a request for (95,104) give (105,114), where the y distance of 14 ends
            // the collision.
            if ( ( java.lang.Math.abs(p.getX() - new_x) < offset ) && ( java.lang.Math.abs(p.getY() - new_y) < offset ) ) {
               new_x += offset;
               new_y += offset;
               collision = true;
               break;
            }
         }
      }
      while ( collision );

      p = new WorkflowPhase_d( s, new_x, new_y );  // a new one at the resolved x & y
      phases.add(p);
   }

   //
   // Simple case - add the Workflow Phase
   //
   public void addPhase( WorkflowPhase_d wp_dp ) {
      // Unlike the other overloads, this makes no name check, so the caller must keep phase names
      // unique.
      phases.add( wp_dp );
   }

   //
   // Change the name of the phase named 'oldName' to 'newName'.  If
   // 'newName' is already the name of another phase, or no phase is
   // named 'oldName', this routine will throw an exception.
   //
   public void renamePhase( String oldName, String newName ) throws Exception {
      WorkflowPhase_d p, rp;
      int rp_index = -1;
      rp = null;

      //
      // Iterate through existing phases looking for one that matches
      // the incoming newName; if we find it, throw the appropriate
      // exception otherwise continue. Also note the matching oldName phase.
      //
      for ( int i = 0; i < phases.size(); i++ ) {
         p = (WorkflowPhase_d)phases.get(i);
         if ( p.getName().equals( oldName ) ) {
            rp = p;
            rp_index = i;
         }

         // Renaming a phase to its current name also throws, because that phase itself matches
         // newName.
         if ( p.getName().equals( newName ) ) {
            throw new Exception( "Phase <" + newName + "> already exists" );
         }
      }

      //
      // If we didn't find a phase with the old name, it's bad, no? :)
      //
      if ( rp == null ) {
         throw new Exception( "Phase <" + oldName + "> not found" );
      }

      rp.rename( newName );
      // The same object goes back into its own slot, so the phase order is unchanged.
      phases.set( rp_index, rp );
   }

   //
   // This routine copies the phases and arcs of the source model into
   // this one, rewiring the copied arcs to the copied phases.
   //
   public void cloneFromSource( LifeCycleModel src ) {

      Vector p, a;
      p = src.getPhases();
      a = src.getArcs();

      // Phases are copied before arcs so getPhaseByName can find the copies when each arc is
      // rewired by name. getPhaseByName returns the first match, so a same-named phase already in
      // this model would be used instead of the copy.
      for ( int i = 0; i < p.size(); i++ ) {
         addPhase( new WorkflowPhase_d( (WorkflowPhase_d)p.get(i) ) );
      }

      WorkflowArc_d srcArc;
      for ( int i = 0; i < a.size(); i++ ) {
         srcArc = ((WorkflowArc_d)a.get(i));
         // addArc(WorkflowArc_d) skips both the duplicate check and the last development update.
         addArc( new WorkflowArc_d( (WorkflowArc_d)a.get( i ),
                                    getPhaseByName( srcArc.getSourcePhaseName() ),
                                    getPhaseByName( srcArc.getDestPhaseName() ) ) );
      }
   }

   //
   // So if a phase is to be removed, let's kill any arcs
   // pointing at that phase and then remove the phase itself.
   //
   public void removePhase( WorkflowPhase_d wp_dp ) {

      Vector removal_candidates = new Vector();
      WorkflowArc_d a;

      // Matching arcs are gathered first and removed afterwards, since removing from arcs while
      // walking it by index would skip the arc after each removal.
      for ( int i = 0; i < arcs.size(); i++ ) {

         a = (WorkflowArc_d)arcs.get(i);
         if ( a.containsPhase( wp_dp ) ) {
            removal_candidates.add( a );
         }
      }

      // now we remove the arcs
      for ( int i = 0; i < removal_candidates.size(); i++ ) {
         // removeArc also updates afterLastDevPhase on the phases that followed each arc.
         removeArc(  (WorkflowArc_d)removal_candidates.get(i) );
      }

      // and finally, remove the phase
      phases.remove( wp_dp );

      // At this point, we might have gotten rid of a 'lastDevelopmentPhase'
      // and so, we need to reset the status of that phase.
      // In this case, we want to reset the entire lifecycle model and not just
      // the one phase since its exit arcs might have not been those removed
      if ( wp_dp.getLastDevelopmentPhase() ) {
         // The removed phase is no longer in phases, so getLastDevelopmentPhase() finds another
         // flagged phase or null. With null, every afterLastDevPhase flag is cleared.
         resetLastDevStatus();
      }
   }

   //
   // This method recomputes the 'lastDevelopmentPhase' and
   // 'afterLastDevPhase' fields of every phase in the model, based on
   // the phase currently marked as the last development phase.
   //
   public void resetLastDevStatus() {
      WorkflowPhase_d ldp = getLastDevelopmentPhase();
      resetLastDevPhase( ldp );
   }

   //
   // This method is used to find the phase in which
   // lastDevelopmentPhase == true and return the phase object that
   // represents that.
   // In the event that no phase in the model is so indicated, a null is
   // returned.
   public WorkflowPhase_d getLastDevelopmentPhase() {
      WorkflowPhase_d cur_phase = null;
      Vector t = getPhases();
      for ( int i = 0; i < t.size(); i++ ) {
         cur_phase = (WorkflowPhase_d)t.get(i);
         if ( cur_phase.getLastDevelopmentPhase() ) {
            return cur_phase;
         }
      }

      return null;
   }

   public void resetLastDevPhase( WorkflowPhase_d ldp ) {
      WorkflowPhase_d cur_phase = null;

      Vector t = getPhases();
      for ( int i = 0; i < t.size(); i++ ) {            
         cur_phase = (WorkflowPhase_d)t.get(i);
         // Every other phase loses the last development flag, and every phase loses
         // afterLastDevPhase, before the cascade. This way no stale flag survives from an earlier
         // last development phase.
         if ( cur_phase != ldp ) {
            cur_phase.setLastDevelopmentPhase( false );
         }
         cur_phase.setAfterLastDevPhase( false );
      }

      //
      // If no last development phase was supplied (ie, it's null)
      // then we're done here
      //
      if ( ldp == null ) {
         return;
      }

      ldp.setLastDevelopmentPhase( true );
      WorkflowArc_d prim_out = getPrimaryOutboundArcForPhase( ldp );
      if ( prim_out != null ) {
         // The cascade starts at the phase after ldp, so ldp itself is not marked as after.
         cascadeAfterLastDevPhase( prim_out.getDestPhase(), true );
      }
   }

   //
   // This function sets the afterLastDevPhase field of p and of all its
   // primary outbound descendants to 's'.  It terminates at the first
   // phase that has no primary outbound arc.
   //
   public void cascadeAfterLastDevPhase( WorkflowPhase_d p, boolean s ) {
      if ( p != null ) {
         p.setAfterLastDevPhase( s );

         WorkflowArc_d prim_out = getPrimaryOutboundArcForPhase( p );
         // A bidirectional primary arc that ends at p is also returned as outbound for p, and its
         // destination is p itself. Without this check the recursion would repeat on p.
         if ( ( prim_out != null ) && ( prim_out.getDestPhase() != p ) ) {
            cascadeAfterLastDevPhase( prim_out.getDestPhase(), s );
         }
      }
   }

   //
   // This method propagates the last development phase status along the
   // primary path: phases before it are marked as not after the last
   // development phase, phases after it are marked as after it.
   //
   public void cascadeLastDevStatus() {
      WorkflowPhase_d ldp, cur_phase;

      // Unlike resetLastDevPhase, this sets flags only along the primary path and leaves other
      // phases' flags as they are.
      ldp = getLastDevelopmentPhase();
      if ( ldp == null ) {
         resetLastDevPhase( null );
         return;
      }

      // Walk the primary path backwards from the last development phase
      cur_phase = ldp;
      WorkflowArc_d prim_in = getPrimaryInboundArcForPhase( ldp );
      // This is the same guard as in cascadeAfterLastDevPhase. A bidirectional arc found from
      // either end keeps its stored phases, so following it can return the current phase, and the
      // loop would not move.
      while ( ( prim_in != null ) && ( prim_in.getSourcePhase() != cur_phase ) ) {
         cur_phase = prim_in.getSourcePhase();
         cur_phase.setAfterLastDevPhase( false );
         prim_in = getPrimaryInboundArcForPhase( cur_phase );
      }

      // And forwards from it
      cur_phase = ldp;
      WorkflowArc_d prim_out = getPrimaryOutboundArcForPhase( ldp );
      while ( ( prim_out != null ) && ( prim_out.getDestPhase() != cur_phase ) ) {
         cur_phase = prim_out.getDestPhase();
         cur_phase.setAfterLastDevPhase( true );
         prim_out = getPrimaryOutboundArcForPhase( cur_phase );
      }
   }

   //
   //  This method returns the first primary-path arc leaving this phase.
   //  If there is none, it returns NULL.
   //
   public WorkflowArc_d getPrimaryOutboundArcForPhase( WorkflowPhase_d p ) {
      WorkflowArc_d a;
      Vector t;
      t = getArcsForSourcePhase( p );
      // With several primary arcs leaving p, the one earliest in arcs is returned.
      for ( int i = 0; i < t.size(); i++ ) {
         a = (WorkflowArc_d)t.get(i);
         if ( a.onPrimaryPath() ) {
            return a;
         }
      }
      return null;
   }

   //
   //  This method returns the first primary-path arc entering this phase.
   //  If there is none, it returns NULL.
   //
   public WorkflowArc_d getPrimaryInboundArcForPhase( WorkflowPhase_d p ) {            
      WorkflowArc_d a;
      Vector t;
      t = getArcsForDestinationPhase( p );                        
      for (int i = 0; i < t.size(); i++ ) {
         a = (WorkflowArc_d)t.get(i);
         if ( a.onPrimaryPath() ) {                            
            return a;
         }
      } 
      return null;
   }


   //  A pair of slightly different methods for returning the ordered primary path
   //
   public Vector getPrimaryPath() {
     return collectPrimaryPath( false );
   }
   public Vector getPrimaryPathNames() {
      return collectPrimaryPath( true );
   }

   //
   //  The following method will collect the primary path 
   //  vector of phase objects (or phase names).
   //
   //  We use the following algorithm:
   //      for each arc in the model that is primary
   //      add its source and destination phases to a candidate vector
   //      follow the primary outbound arcs from that destination
   //      continue thus till no more arcs are found
   //      keep the longest candidate
   //
   private Vector collectPrimaryPath( boolean use_name_objs ) {
      
      // Null only when phases is null; with no primary arcs the result is an empty vector.
      if ( phases == null ) {
         return null;
      }

      WorkflowArc_d cur_arc;
      WorkflowArc_d next_arc;
      WorkflowPhase_d cur_phase;
      Vector current_phases;
      Vector max_phase_path = new Vector();

      for ( Iterator i = arcs.iterator(); i.hasNext(); ) {
         cur_arc = (WorkflowArc_d)i.next();
         if ( cur_arc.onPrimaryPath() == false ) {
            continue;
         }

         current_phases = new Vector();

         if ( use_name_objs ) {
            current_phases.add( cur_arc.getSourcePhaseName() );
            current_phases.add( cur_arc.getDestPhaseName() );
         }
         else {
            current_phases.add( cur_arc.getSourcePhase() );
            current_phases.add( cur_arc.getDestPhase() );
         }

         cur_phase = cur_arc.getDestPhase();
         next_arc = getPrimaryOutboundArcForPhase( cur_phase );
         // Same self-loop guard as in cascadeAfterLastDevPhase.
         while ( ( next_arc != null ) && ( next_arc.getDestPhase() != cur_phase ) ) {
            cur_phase = next_arc.getDestPhase();

            if ( use_name_objs ) {
               current_phases.add( cur_phase.getName() );
            }
            else {
               current_phases.add( cur_phase );
            }

            next_arc = getPrimaryOutboundArcForPhase( cur_phase );
         }

         // Only a strictly longer candidate replaces the kept one, so among equal lengths the
         // candidate from the earliest arc wins. Example: primary arcs A->B and B->C give
         // candidates [A,B,C] and [B,C], and [A,B,C] is returned.
         if ( current_phases.size() > max_phase_path.size() ) {
            max_phase_path = current_phases;
         }
      }
      return  ( max_phase_path );
   }
   
   //
   // In this method, we're just worried about taking the 
   // determined information and building a new arc.
   //
   public WorkflowArc_d addArc( String name, WorkflowPhase_d src,
			 WorkflowPhase_d dst, 
                         boolean primaryPath, boolean mail_default, 
			 String cond ) throws AlreadyExistsException {

       //
       //  Search for a pre-existing arc for this life cycle.
       //  The lifecycle model must not have duplicate arcs as
       //  defined by source/destination phase and conditional.
       //  
       //  Let's first see if the arc already exists
       //
       WorkflowArc_d arc;

       // A duplicate means the same source and destination objects plus equal conditionals, where
       // null matches only null. The arc name plays no part.
       for (int i = 0; i < arcs.size(); i++) {
           arc = (WorkflowArc_d) arcs.get(i);
           if (arc.getSourcePhase() == src) {
                 if (arc.getDestPhase() == dst) {

            //   Ok; if we've got a match, then we've got to compare the conditionals
            //   and if they match as well, then it's a problem

             boolean same_cond = false;
             String tmp_cond = arc.getConditional();

             if (tmp_cond == null) {
                  if (cond == null) {
                      same_cond = true;
                  }
                  else {
                      same_cond = false;
                  }
             }
             else {
                  if (cond != null) {
                     if ( cond.equals( tmp_cond ) ) {
                        same_cond = true;
                     }
                     else {
                        same_cond = false;
                     }
                  }
             }   

             if (same_cond) {
                 String error_msg = "This arc already exists (";
                        error_msg += src.getName();
                        error_msg += " to ";
                        error_msg += dst.getName();
                        error_msg += "). Cannot create a duplicate.\n";
                        error_msg += "Arcs must differ in their source, destination or conditional fields.";

                 throw new AlreadyExistsException( error_msg );
             }
          }
       }
    }

    WorkflowArc_d newArc = new WorkflowArc_d(name, src, dst, mail_default);

    arcs.add( newArc );

    //
    //  Record now if this arc is a primary.  If so
    //  then we'll have to reset the lastDevelopmentPhase
    //  status in the model.
    //
    if ( primaryPath ) {
        // The primary flag must be set, and the arc already be in arcs, before
        // cascadeLastDevStatus runs, because that walk finds primary arcs through onPrimaryPath().
        newArc.setPrimaryPath( true );
        cascadeLastDevStatus();
    }

    if ( cond != null ) {
       newArc.setConditional( cond );
    }

    return newArc;
  }

   //  A simple add method - just put the arc in, no questions asked.
   //
   public void addArc( WorkflowArc_d newArc ) {
      arcs.add( newArc );
   }

   public Vector getPhases() {
      // The live vector is returned, so changes made through it change the model.
      return phases;
   }

   public Vector getPhasesInOrder() {
      
      Vector v_p_output = new Vector();

      if ( ( phases == null ) || ( phases.size() == 0 ) ) {
         return v_p_output;
      }
      
      //
      //   Split the phases into those after the last development phase
      //   and all the others, each sorted by name.
      //
      WorkflowPhase_d phase;
      String ldp_name = null;
      
      TreeMap m_other = new TreeMap();
      TreeMap m_lastDev = new TreeMap();
      String key;

      for ( Iterator j = phases.iterator(); j.hasNext(); ) {
         // Each TreeMap keeps its phases sorted by name. The last development phase goes into
         // neither map and appears only where the primary path puts it.
         phase = (WorkflowPhase_d)j.next();
         if ( phase.getLastDevelopmentPhase() ) {
            ldp_name = phase.getName();
         }
         else if( phase.getAfterLastDevPhase() ) {
            m_lastDev.put( phase.getName(), phase );
         }
         else {
            m_other.put( phase.getName(), phase );
         }
      } 

      //
      //   Get the primary path and note where the last development
      //   phase and the Completed phase are located on it.
      //
      Vector primaryPhases = getPrimaryPathNames();
      int ldp_index = -1;
      int completed_index = -1;

      for ( int k = 0; k < primaryPhases.size(); k++ ) {
         Object aPhaseName = primaryPhases.elementAt( k );
         if ( ((String)aPhaseName).equals( ldp_name ) ) {
            // ldp_name is null when no phase is flagged, and then ldp_index stays -1.
            ldp_index = k;
         }
         else {
            // Primary path phases are already in the result, so they are dropped from both maps to
            // avoid a second copy. A Killed phase on the path stays where it is.
            m_other.remove( aPhaseName );
            m_lastDev.remove( aPhaseName );
            if ( ( (String)aPhaseName).equals( "Completed" ) ) {
               completed_index = k;
            }
         }
      }

      //
      //   "m_other" now holds the non-primary phases.  Unattached ones are
      //   placed just before the last development phase (or before Completed),
      //   while Killed must ALWAYS be at the end of the list.
      //
      boolean killed_special_case = false;
      for ( Iterator otherPhases = m_other.keySet().iterator(); otherPhases.hasNext(); ) {
         key = (String)otherPhases.next();
         
         boolean placed_flag = false;
         phase = (WorkflowPhase_d)m_other.get( key );
         // Killed is held back here and appended after every other phase.
         if ( key.equals( "Killed" ) ) {
            killed_special_case = true;
            continue;
         }
         
         //
         //   Let's look and see if it's attached to anything on the path
         //
         String afterPhase = phase.getAfterPhase();
         String beforePhase = phase.getBeforePhase();
         if ( ( afterPhase != null ) || ( beforePhase != null ) ) {
            for ( int k = 0; k < primaryPhases.size(); k++ ) {
               String cur_phase = (String)primaryPhases.elementAt( k );
               if ( ( afterPhase != null ) && ( cur_phase.equals( afterPhase ) ) ) {
                  primaryPhases.insertElementAt( key, k + 1 );
                  // Inserting at k+1 shifts every entry above k one place to the right, so any
                  // stored index above k must follow it.
                  if ( ldp_index > k ) {
                     ldp_index++;
                  }
                  if ( completed_index > k ) {
                     completed_index++;
                  }
                  placed_flag = true;
                  break;
               }
               else if ( ( beforePhase != null ) && ( cur_phase.equals( beforePhase ) ) ) {
                  primaryPhases.insertElementAt( key, k );
                  // Inserting at k also shifts the entry at k itself, hence >= here where the
                  // branch above uses >.
                  if ( ldp_index >= k ) {
                     ldp_index++;
                  }
                  if ( completed_index >= k ) {
                     completed_index++;
                  }
                  placed_flag = true;
                  break;
               }
            } 
         } 
         
         if ( placed_flag == false ) {
            if ( ldp_index != -1 ) {
               // The name goes into the last development phase's slot and the index moves one to
               // the right. Later unattached names therefore land after this one but still before
               // that phase, which keeps them in name order. Example: with path [Dev, Test,
               // Completed], Test as last development phase at index 1 and Completed at 2,
               // inserting Alpha gives [Dev, Alpha, Test, Completed], ldp_index 2 and
               // completed_index 3.
               primaryPhases.insertElementAt( key, ldp_index++ );
               if ( completed_index >= ldp_index ) {
                  completed_index++;
               }
               continue;
            }
            else if ( completed_index != -1 ) {
               primaryPhases.insertElementAt( key, completed_index++ );
               if ( ldp_index > completed_index ) {
                  ldp_index++;
               }
               continue;
            }
            else {
               primaryPhases.add( key );
            }                  
         }
      } 

      //
      //   And now the post-lastDevelopmentPhase phases...
      //
      for ( Iterator ldpPhases = m_lastDev.keySet().iterator(); ldpPhases.hasNext(); ) {
         key = (String)ldpPhases.next();
         
         boolean placed_flag = false;
         phase = (WorkflowPhase_d)m_lastDev.get( key );             
         
         //
         //   Let's look and see if it's attached to anything on the path
         //
         String afterPhase = phase.getAfterPhase();                   
         String beforePhase = phase.getBeforePhase();     

         if ( ( afterPhase != null ) || ( beforePhase != null ) ) {
            for ( int k = 0; k < primaryPhases.size(); k++ ) {
               String cur_phase = (String)primaryPhases.elementAt( k );
               if ( ( afterPhase != null ) && ( cur_phase.equals( afterPhase ) ) ) {
                  primaryPhases.insertElementAt( key, k + 1 );
                  if ( completed_index > k ) {
                     completed_index++;
                  }
                  placed_flag = true;
                  break;
               }
               else if ( ( beforePhase != null ) && ( cur_phase.equals( beforePhase ) ) ) {
                  primaryPhases.insertElementAt( key, k );
                  if ( completed_index >= k ) {
                     completed_index++;
                  }
                  placed_flag = true;
                  break;
               }
            } 
         } 

         if ( placed_flag == false ) {
            if ( completed_index != -1 ) {
               // Phases after the last development phase that are not attached go just before
               // Completed, or at the end when Completed is not on the path. The increment keeps
               // the next one after this one.
               primaryPhases.insertElementAt( key, completed_index++ );
            }
            else {
               primaryPhases.add( key );
            }                  
         }
      } 

      if ( killed_special_case ) {
         primaryPhases.add( "Killed" );
      }
      return primaryPhases;
   }

   public void setPhases( Vector v ) {
      phases = v;
   } 

   public void setPhaseOrdering( Vector v ) {

      if ( ( phases == null ) || ( phases.size() == 0 ) ) {
         return;
      }
      if ( ( v == null ) || ( v.size() == 0 ) ) {
         return;
      }

      WorkflowPhase_d phase;
      Vector primPathVector = getPrimaryPathNames();

      //
      //   The vector is assumed to be in the desired order.  For every
      //   phase not on the primary path (and not Completed or Killed),
      //   record its immediately adjacent neighbours as its before/after
      //   phases so that the ordering can be recovered later.
      //
      for ( int i = 0; i < v.size(); i++ ) {
         String afterPhase, beforePhase;
         String current_str = (String)v.elementAt( i );
         // Primary path phases, Completed and Killed are placed by fixed rules in
         // getPhasesInOrder, so no neighbours are recorded for them.
         if ( primPathVector.contains( current_str ) || 
              current_str.equals( "Completed" ) || 
              current_str.equals( "Killed" ) ) {
            continue;
         }
         
         afterPhase = null; 
         beforePhase = null;

         if ( i > 0 ) {
            beforePhase = (String)v.elementAt( i - 1 );
         }
         if ( i < ( v.size() - 1 ) ) {
            afterPhase = (String)v.elementAt( i + 1 );
         }
         phase = getPhaseByName( current_str );
         // Each name reaching this point must belong to a phase of this model, since the lookup
         // result is used without a null check. The first and last names get a null neighbour on
         // that side.
         phase.setBeforeAfterPhases( afterPhase, beforePhase );
      }
   }

   //
   //  The following method will collect the name of every phase 
   //  in the model, sorted alphabetically.
   //
   public Vector getPhaseNames() {

      Vector p_names = new Vector();
      TreeMap phasesInAlphaOrder = new TreeMap();
      WorkflowPhase_d current_phase;
      Object key = null;

      for ( int i = 0; i < phases.size(); i++ ) {            
         current_phase = (WorkflowPhase_d)phases.get(i);
         // Names sort in String order, so upper case comes before lower case, and equal names
         // collapse into one entry.
         phasesInAlphaOrder.put( current_phase.getName(), current_phase.getName() );
      }

      for ( Iterator k = phasesInAlphaOrder.keySet().iterator(); k.hasNext(); ) {
         key = k.next();
         p_names.add( key );
      }
      return p_names;
   }

   public WorkflowPhase_d getPhaseByName( String s ) {
      
      WorkflowPhase_d current_phase = null;

      for ( int i = 0; i < phases.size(); i++ ) {
         current_phase = (WorkflowPhase_d)phases.get(i);
         if ( current_phase.getName().equals( s ) ) {
            return current_phase;
         }
      }
      return null;
   }
   
   public Vector getArcs() {
      // The live vector is returned, so changes made through it change the model.
      return arcs;
   }

   //
   //  Returns the right-most (larger X) phase on the display
   //
   public WorkflowPhase_d 
   getRightMost() {
      WorkflowPhase_d right_most = null;
      WorkflowPhase_d wp;

      for ( int i = 0; i < phases.size(); i++ ) {
         wp = (WorkflowPhase_d)phases.get(i);
         // Returns null when there are no phases; on equal X the earlier phase is kept.
         if ( right_most == null ) {
            right_most = wp;
         }
         else {
            if ( wp.getX() > right_most.getX() ) {
               right_most = wp;
            }
         }
      }
      return right_most;
   }

   //
   //  Returns the bottom-most (larger Y) phase on the display
   //
   public WorkflowPhase_d 
   getBottomMost() {
      WorkflowPhase_d bottom_most = null;
      WorkflowPhase_d wp;

      for ( int i = 0; i < phases.size(); i++ ) {
         wp = (WorkflowPhase_d)phases.get(i);
         // Returns null when there are no phases; on equal Y the earlier phase is kept.
         if ( bottom_most == null ) {
            bottom_most = wp;
         }
         else {
            if ( wp.getY() > bottom_most.getY() ) {
               bottom_most = wp;
            }
         }
      }
      return bottom_most;
   }

   //
   //  Returns the right-most and bottom-most Point of all segments on the display
   //
   public Point getBottomRightSegmentPoint() {

      // Starting at -1 means a model with no arcs yields (-1, -1). Both segment points and arc
      // label positions count.
      int right_most = -1;
      int bottom_most = -1;
      WorkflowArc_d wa;
      for ( int i = 0; i < arcs.size(); i++ ) {
         wa = (WorkflowArc_d)arcs.get( i );
         WorkflowSegment_d seg = wa.getFirstSegment();
         while ( seg != null ) {
            if ( seg.getSrcPoint().getX() > right_most ) {
               right_most = (int)seg.getSrcPoint().getX();
            }
            if ( seg.getSrcPoint().getY() > bottom_most ) {
               bottom_most = (int)seg.getSrcPoint().getY();
            }
            if ( seg.getDstPoint().getX() > right_most ) {
               right_most = (int)seg.getDstPoint().getX();
            }
            if ( seg.getDstPoint().getY() > bottom_most ) {
               bottom_most = (int)seg.getDstPoint().getY();
            }
            seg = seg.getDstSegment();
         }

         if ( wa.getLabelX() > right_most ) {
            right_most = wa.getLabelX();
         }
         if ( wa.getLabelY() > bottom_most ) {
            bottom_most = wa.getLabelY();
         }
      }
 
      return new Point( right_most, bottom_most );
   }

   //
   //  Removes the arc from the model and updates the afterLastDevPhase
   //  status of the phases that followed it.
   //
   public 
   void removeArc( WorkflowArc_d a ) {

      // The arc is removed first so the inbound and outbound counts below no longer include it.
      arcs.remove( a );
      WorkflowPhase_d dst_phase = a.getDestPhase();
      if ( a.onPrimaryPath() == false ) {

         //
         // Walk forward from the destination phase while it is no longer
         // reachable (first no inbound arcs, then only the single arc
         // of the chain), clearing afterLastDevPhase on the way.
         //
         WorkflowArc_d a_inbound; 
         Vector v_inbound_a = getArcsForDestinationPhase( dst_phase );
         int expected_inbound = 0;
         // After the arc is gone, a phase with no inbound arcs can no longer be reached, so its
         // afterLastDevPhase flag is cleared. The walk then follows that phase's single outbound
         // arc. The next phase is cleared only if that arc is its one inbound arc. The walk stops
         // at a phase with more or fewer than one outbound arc, or with other inbound arcs.
         while ( v_inbound_a.size() == expected_inbound ) {
            dst_phase.setAfterLastDevPhase( false );
            
            Vector v_dp = getArcsForSourcePhase( dst_phase );
            if ( v_dp.size() != 1 ) {
               return;
            }

            a_inbound = (WorkflowArc_d)v_dp.elementAt( 0 );
            dst_phase = a_inbound.getDestPhase();
            v_inbound_a = getArcsForDestinationPhase( dst_phase );
            expected_inbound = 1;
         }
         return;
      }

      //
      //  A primary arc was removed: the phases after it are no longer
      //  after the last development phase.
      //
      dst_phase = a.getDestPhase();
      // Only a destination already marked as after the last development phase starts a walk, which
      // clears the flag along the primary path from there.
      if ( ( dst_phase != null ) && ( dst_phase.getAfterLastDevPhase() ) ) {
         cascadeAfterLastDevPhase( dst_phase, false );
      }
   }

   //
   //  Output the model, its phases and its arcs...
   //
   public void
   writeAsXML( DocumentImpl d, Element e ) {
      Element lcm_elem = d.createElement( elementName );
      lcm_elem.setAttribute( nameAttribute, this.getName() );

      for ( int i = 0; i < phases.size(); i++ ) {
         WorkflowPhase_d phase = (WorkflowPhase_d)phases.get(i);
         phase.writeAsXML( d, lcm_elem );
      }
      for ( int i = 0; i < arcs.size(); i++ ) {
         WorkflowArc_d a = (WorkflowArc_d)arcs.get(i);
         a.writeAsXML( d, lcm_elem );
      }

      e.appendChild(lcm_elem);
   }
}
