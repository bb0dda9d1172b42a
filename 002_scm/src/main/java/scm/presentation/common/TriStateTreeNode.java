package scm.presentation.common;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class TriStateTreeNode extends DefaultMutableTreeNode
{
        /** The three states a node can be */
        public final static int STATE_CLEAR = 0;
        public final static int STATE_SELECTED = 1;
        public final static int STATE_PARTIAL = 2;

        /** The current state of the node */
        protected int state = STATE_CLEAR;

        /** The selected node setting */ 
        public boolean selected = false;

        /** Create an empty node. */
        public TriStateTreeNode ()
        {
            this(null);
        }

        /** Create a node with the specified object.*/
        public TriStateTreeNode (Object userObject)
        {
            this(userObject, true, false);
        }

        /** Create a node with the specified object, children allowed flag, and selected setting. */
        public TriStateTreeNode (Object userObject, boolean allowsChildren, boolean selected)
        {
            super (userObject, allowsChildren);
            this.selected = selected;
            this.setState(STATE_CLEAR);
        }

        public void setState(int state)
        {
            // This sets only this node; children and ancestors are left unchanged until
            // setSelected, propagateState or refreshAncestors is called.
            this.state = state;
        }

        public int getState()
        {
            return state;
        }

        /**
         * Children are updated from this node's current state, not from the selected argument, so
         * callers must set the state first. SELECTED passes the flag down; PARTIAL and CLEAR
         * deselect every descendant.
         */
        @SuppressWarnings("unchecked")
		public void setSelected (boolean selected)
        {
            this.selected = selected;

            // If this one is selected, then
            // +- set the children to be selected also
            if( this.state == STATE_SELECTED && children != null )
            {
                for( Enumeration e = children.elements(); e.hasMoreElements(); )
                {
                    TriStateTreeNode child = (TriStateTreeNode) e.nextElement();
                    child.setState(STATE_SELECTED);
                    child.setSelected(selected);
                }
            }
            // If this one is partially selected, then:
            //  - set all the children to be partially selected and deselected
            else if( this.state == STATE_PARTIAL && children != null )
            {
                for( Enumeration e = children.elements(); e.hasMoreElements(); )
                {
                    TriStateTreeNode child = (TriStateTreeNode) e.nextElement();
                    child.setState(STATE_PARTIAL);
                    child.setSelected(false);
                }
            }
            // If this one is cleared, then
            // +- clear and deselect all children
            else if( this.state == STATE_CLEAR && children != null )
            {
                for( Enumeration e = children.elements(); e.hasMoreElements(); )
                {
                    TriStateTreeNode child = (TriStateTreeNode) e.nextElement();
                    child.setState(STATE_CLEAR);
                    child.setSelected(false);
                }
            }
        }
        
        /**
        * The state of the parent is partially selected if
        * one or more of its children is not selected.
        * Otherwise, its state is selected.
        */
       public void syncParentState () 
       {
           // A parent is marked selected even when its state ends up PARTIAL. This expects at
           // least one child, since DefaultMutableTreeNode keeps children null until one is added.
           selected = true;
           state = STATE_SELECTED;       // Assume selected until a child says otherwise
           for( Enumeration e = children.elements(); e.hasMoreElements(); )
           {
               TriStateTreeNode child = (TriStateTreeNode) e.nextElement();
               // A single child in any state other than SELECTED, including PARTIAL, makes the
               // parent PARTIAL.
               if (child.state != STATE_SELECTED) {
                   state = STATE_PARTIAL;
                   break;
               }
           }
       }

        /**
         * Use this method to set the given state on the ancestors of a node,
         * stopping below the top levels of the tree.
         */
        public void propagateState(TriStateTreeNode child, int childState)
        {
            // Don't modify the root directory.
            if( child.getLevel() < 2 )
                return;

            TriStateTreeNode parentNode = (TriStateTreeNode) child.getParent();
            parentNode.setState(childState);

            // Set parent's parent's state...
            propagateState( parentNode, childState );
        }

        /**
         * Traverse up the entire tree starting at the parent of this node.
         * The parent's state is always 100% determined by its children.
         */
        public void refreshAncestors(TriStateTreeNode node)
        {
            // Don't modify the root directory.
            if( node.getLevel() < 2 )
                return;

            TriStateTreeNode parentNode = (TriStateTreeNode) node.getParent();
            parentNode.syncParentState();

            // Set parent's parent's state...
            refreshAncestors(parentNode);
        }


        public boolean getSelected ()
        {
            return selected;
        }
    }
