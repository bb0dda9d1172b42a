/*
 * Carries a graph's title, type, axis and stack descriptions, data and an optional hyperlinked
 * report, with a copy constructor and a text dump. Data is indexed in step with the x-axis labels.
 * Each element is either an Integer value or a HashMap from stack label to Integer.
 */
package scm.transport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Object contains all the necessary information to gather data pertaining
 * to the report and also for rendering the graph to a display.
 */
public class GraphResults_d implements Serializable
{
  public String      cGraphTitle;
  public Vector      cSubTitles;
  public String      cGraphType;
  public String      cXAxisType;
  public String      cYAxisType;
  public Vector      cXAxisLabels;
  public Vector      cXAxisValues; // for static data
  public Vector      cData;
  public boolean     cInvertPieData;
  public boolean     cFalse3d;
  public HashMap     cFakeStacks;
  public String      cHyperRptName;
  /**
   * Both hyperlink indexes are -1 after the default constructor.
   */
  public int         cHyperRptXAxisNum;
  public int         cHyperRptStackNum;
  public Vector      cHyperRptParams;

  public static String GRAPH_TYPE_BAR  = "Bar";
  public static String GRAPH_TYPE_PIE  = "Pie";
  public static String GRAPH_TYPE_LINE = "Line";

  public String      cStackType = null;
  public Vector      cStackLabels;

  public GraphResults_d()
  {
    cGraphTitle         = null;
    cSubTitles          = null;
    cGraphType          = null;
    cXAxisType          = null;
    cYAxisType          = null;
    cInvertPieData      = false;
    cFalse3d            = false;
    cHyperRptName       = null;
    cHyperRptXAxisNum   = -1;
    cHyperRptStackNum   = -1;
    cHyperRptParams     = null;
    cStackType          = null;
    cStackLabels        = null;
    cXAxisValues        = null;
    cXAxisLabels        = null;
    cData               = null;
    cFakeStacks         = null;
  }

  /**
   * Copies scalar fields directly and gives each non-null Vector and the HashMap its own shallow
   * clone. Adding or removing entries in the copy leaves the source untouched, but the contained
   * elements are shared. A null collection stays null in the copy.
   */
  public GraphResults_d( GraphResults_d aGraphMgr )
  {
  	
    this.cGraphTitle         = aGraphMgr.cGraphTitle;
    this.cGraphType          = aGraphMgr.cGraphType;
    this.cXAxisType          = aGraphMgr.cXAxisType;
    this.cYAxisType          = aGraphMgr.cYAxisType;
    this.cInvertPieData      = aGraphMgr.cInvertPieData;
    this.cFalse3d            = aGraphMgr.cFalse3d;
    this.cHyperRptName       = aGraphMgr.cHyperRptName;
    this.cHyperRptXAxisNum   = aGraphMgr.cHyperRptXAxisNum;
    this.cHyperRptStackNum   = aGraphMgr.cHyperRptStackNum;
    this.cStackType          = aGraphMgr.cStackType;
    
    if ( aGraphMgr.cHyperRptParams == null )
    {
      this.cHyperRptParams = null;
    }
    else
    {
      this.cHyperRptParams = (Vector)aGraphMgr.cHyperRptParams.clone();
    }
    
    
    if ( aGraphMgr.cSubTitles == null )
    {
      this.cSubTitles = null;
    }
    else
    {
      this.cSubTitles      = (Vector)aGraphMgr.cSubTitles.clone();
    }
    
    if ( aGraphMgr.cStackLabels == null )
    {
      this.cStackLabels = null;
    }
    else
    {
      this.cStackLabels   = (Vector)aGraphMgr.cStackLabels.clone();
    }
    
    
    if ( aGraphMgr.cXAxisValues == null )
    {
      this.cXAxisValues = null;
    }
    else
    {
      this.cXAxisValues   = (Vector)aGraphMgr.cXAxisValues.clone();
    }
    
    if ( aGraphMgr.cXAxisLabels == null )
    {
      this.cXAxisLabels = null;
    }
    else
    {
      this.cXAxisLabels  = (Vector)aGraphMgr.cXAxisLabels.clone();
    }
    
    if ( aGraphMgr.cData == null )
    {
      this.cData = null;
    }
    else
    {
      this.cData  = (Vector)aGraphMgr.cData.clone();
    }
    
    if ( aGraphMgr.cFakeStacks != null )
    {
      this.cFakeStacks     = (HashMap)aGraphMgr.cFakeStacks.clone();
    }
  }


  /**
   * Requires cXAxisLabels to be non-null and cData, when set, to hold at least one entry per
   * label. Stack maps also need cStackLabels, and a set hyperlink report name needs
   * cHyperRptParams.
   */
  public String toString()
  {
    HashMap  stacks;
    Integer  stackValue;
    Object   data       = null;
    StringBuffer  buff = new StringBuffer();
    String   stackName;
    String   axisName;

    buff.append( "Graph  Type:  " + cGraphType + "\n" );
    buff.append( "X-Axis Type:  " + cXAxisType + "\n" );

    if ( cStackType != null )
    {
      buff.append( "Stack Type:   " + cStackType + "\n" );
    }

    // Prints one block per x-axis label, using the label's index to pick its entry in cData.
    for ( int i = 0; i < cXAxisLabels.size(); i++ )
    {
      axisName = (String)cXAxisLabels.elementAt( i );
      buff.append( "X-Axis Label: " + axisName + "\n" );

      if ( cData == null )
      {
        buff.append( "   Data is null" );
      }
      else
      {

        data = (Object)cData.elementAt( i );
        // An Integer entry is a single value for that label; any other entry is cast to a HashMap
        // of stack values.
        if ( data instanceof Integer )
        {
          stackValue = (Integer)data;
          buff.append( "       Value: " + stackValue + "\n" );
        }
        else
        {
          stacks = (HashMap)data;

          // Stacks print in cStackLabels order, not map order, and a missing stack or a null map
          // prints 0. For data {open=3} with stack labels open and closed, it prints open 3 and
          // closed 0.
          for ( int j = 0; j < cStackLabels.size(); j++ )
          {
            stackName = (String)cStackLabels.elementAt( j );

            stackValue = null;
            if ( stacks != null )
            {
              stackValue = (Integer)stacks.get( stackName );
            }

            if ( stackValue == null )
            {
              stackValue = new Integer( 0 );
            }

            buff.append( "       Stack: " + stackName + ", Value: " + stackValue + "\n" );
          }
        }
      }
    }

    // Hyperlink details print only when a report name is set.
    if ( cHyperRptName != null )
    {
      buff.append( "   Hyperlink Report: " + cHyperRptName + "\n" );
      for ( int i = 0; i < cHyperRptParams.size(); i++ )
      {
        buff.append( "   Hyperlink Param: " + cHyperRptParams.get( i ) + "\n" );
      }
      buff.append( "   Hyperlink X-Axis: " + cHyperRptXAxisNum + "\n" );
      buff.append( "   Hyperlink Stack : " + cHyperRptStackNum + "\n" );
    }

    return ( buff.toString() );
  }

}
