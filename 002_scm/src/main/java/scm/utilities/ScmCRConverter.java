/*
 * Builds a notification summary of one change request, either as an HTML page of nested tables or
 * as tab-indented plain text, from the fields of a ChangeRequest_d and its CRHistory_d entries.
 * Both builders read the same request fields in roughly the same order and keep no state between
 * calls; the static strings are shared markup fragments. The per-state history section is added
 * only when the system property scm.mail.content.allnotes equals TRUE. convertHTMLToPlain strips
 * markup from HTML descriptions and notes so that the text form can include them.
 */
package scm.utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import scm.transport.CRHistory_d;
import scm.transport.ChangeRequest_d;

/*--------------------------------------------------------------------------*/
/*                                                                          */
/*                            ScmCRConverter                                */
/*                                                                          */
/*  Contains static utility methods to convert a ChangeRequest_d object to  */
/*  either HTML or plain text.                                              */
/*                                                                          */
/*--------------------------------------------------------------------------*/
public class ScmCRConverter {

   /**
    * Appended by convertToHTML ahead of the doctype and the html element, declaring ISO-8859-1 for
    * the page.
    */
   private static String metaContentType =
      "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;charset=iso-8859-1\">";

   private static String doctypeDeclaration =
      "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";

   /**
    * Opens the text of every label cell in the left column of the detail table.
    */
   private static String blueFontOpenTag =
      "<font COLOR=\"blue\" FACE=\"Arial, sans-serif\" SIZE=\"4\">";

   /**
    * Opens the text of every value cell in the right column of the detail table.
    */
   private static String blackFontOpenTag =
      "<font COLOR=\"black\" FACE=\"Arial, sans-serif\" SIZE=\"3\">";

   /*-----------------------------------------------------------------------*/
   /* convertToHTML                                                         */
   /*   Uses the information stored in the provided ChangeRequest_d object  */
   /* to populate an HTML String. The HTML String contains the full informa-*/
   /* tion stored in the ChangeRequest_d object, including both attribute-  */
   /* value pairs, CR attachments, and the state history with attached      */
   /* notes (if the scm.mail.content.allnotes property is TRUE).            */
   /*  The provided CR number and project name are used to populate         */
   /* various fields in the HTML String.                                    */
   /*                                                                       */
   /*-----------------------------------------------------------------------*/
   public static String convertToHTML( ChangeRequest_d request,
      String project, String crNumber, String action )
   {
      // Whatever has been appended when an exception occurs is still returned, because the catch
      // at the end swallows it; a null field that is dereferenced, such as m_AssignInfo or
      // m_Description, therefore yields a page cut off at that row.
      StringBuffer buffer = new StringBuffer();

      buffer.append( metaContentType );
      buffer.append( doctypeDeclaration );
      buffer.append( "<html>" );
      buffer.append( "<head>" );
      buffer.append(
         "<title>Change Request (" + crNumber +
         ") Assignment Information</title>" );
      buffer.append( "</head>" );

      buffer.append( "<body>" );
      try {
         buffer.append( "<TABLE BORDER=0 WIDTH=\"600\" CELLSPACING=0>" );
		 buffer.append("<TH ALIGH=CENTER VALIGN=CENTER COLSPAN=2 BGCOLOR=\"#5087AF\">" );

         // The CR number fills the header cell that spans both columns of the outer table.
         buffer.append( "<font color=\"white\">" + crNumber + "</TH>" );
         buffer.append( "<TR>" );

         // A narrow coloured cell forms the left border, and the next cell holds the inner detail
         // table.
         buffer.append( "<TD BGCOLOR=\"5087AF\" WIDTH=20></TD>" );
         buffer.append( "<TD>" );

         buffer.append( "<TABLE BORDER=0 CELLSPACING=0>" );

         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "Project: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag + project + "</TD>" );

         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "CR Number: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag + crNumber + "</TD>" );

         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "Header: </TD>" );
         // The header is passed through ScmHTMLTagAdjust.adjustTags, while project, state,
         // assignee and creator values are inserted as they are.
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag +
            ScmHTMLTagAdjust.adjustTags( request.m_Header ) + "</TD>" );

         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "State: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag +
            request.m_AssignInfo.m_CurrState + "</TD>" );

         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "Assignee: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag + 
            request.m_AssignInfo.m_CurrUser + "</TD>" );

         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "Creator: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag + 
            request.m_Creator + "</TD>" );
		 
         buffer.append( "</TR>" );
		 buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
		 buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + "Creation Date: </TD>" );
		 buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag + 
			request.m_DateCreated + "</TD>" );
		 
         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag +
            "Creation State: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag +
            request.m_CreatedState + "</TD>" );
			 
         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag + 
            "Creation Generic: </TD>" );
         buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag +
            request.m_Generic + "</TD>" );
			 
         buffer.append( "</TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=\"140\">" + blueFontOpenTag +
            "Releases: </TD>" );
		 // A null or empty release list produces an empty value cell instead of a list.
		 if( request.m_Releases == null || request.m_Releases.size() == 0 )
	 	    buffer.append( "<TD WIDTH=\"440\"></TD>");
		 else
	 	 {
			// When the string form of the list is bracketed, for example [R1, R2], the first and
			// last characters are cut off to leave R1, R2.
			String releases = request.m_Releases.toString();
            if( releases.charAt(0) == '[' )
            {
               releases = releases.substring( 1, releases.length() - 1 );
            }
		    buffer.append( "<TD WIDTH=\"440\">"  + blackFontOpenTag +
			        releases + "</TD>" );
		 }
			 
         buffer.append( "</TR>" );
		 // add another line
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>" );
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=140 VALIGH=TOP>" + blueFontOpenTag + "Description:</TD>" );
		 // A description beginning with <html, in any case, is inserted as markup. When a <body
		 // tag and a later </body are both found, only the text between the body tag's closing >
		 // and </body is kept, so <html><body bgcolor=x>Hi</body></html> gives Hi. The body tag
		 // search is case-sensitive, so an uppercase BODY leaves the whole description in place.
		 if( request.m_Description.toLowerCase().startsWith("<html"))
		 {
			String m_Description = request.m_Description;
			int bodyIndex = m_Description.indexOf( "<body" );
			if( bodyIndex != -1 )
			{
			   // Searching from bodyIndex+5 skips past <body itself, so the > found is the one
			   // closing the body tag even when it carries attributes.
			   int tagEndIndex = m_Description.indexOf( ">", bodyIndex+5 );
			   int bodyEndIndex = m_Description.indexOf( "</body", bodyIndex+5 );
			   if( tagEndIndex != -1 && bodyEndIndex != -1 )
				  m_Description = m_Description.substring( tagEndIndex+1, bodyEndIndex );
			}
            buffer.append( "<TD WIDTH=440 COLSPAN=2>"  + blackFontOpenTag +
               m_Description + "</TD>" );
	     }
		 else
	     {
            // Non-HTML descriptions go through adjustTags before being placed in the cell.
            buffer.append( "<TD WIDTH=440 COLSPAN=2>"  + blackFontOpenTag +
               ScmHTMLTagAdjust.adjustTags(request.m_Description) + "</TD>" );
		 }
         buffer.append( "</TR>" );
		 // add another line
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>" );
			 
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=140 VALIGN=TOP>" + blueFontOpenTag +
            "CR Attribute Values:</TD>" );
            
         buffer.append( "<TD WIDTH=440 COLSPAN=2>"  + blackFontOpenTag );
		 
         buffer.append( "<TABLE BORDER=1>" );
         buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">Attribute</TH>" );
         buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">Value</TH>" );
             
            
         // Rows follow HashMap iteration order, so their order is unspecified; each value is cast
         // to String.
         HashMap m_Attributes = request.m_Attributes.m_Attributes;
         Iterator it = m_Attributes.keySet().iterator();
         while( it.hasNext() )
         {
            Object key = it.next();

            String attrValue = (String)(m_Attributes.get((String)key));
		    buffer.append(
		        "<TR><TD>" +
		        key + "</TD><TD>" +
			    attrValue + "</TD><TR>" );
         }
         buffer.append( "</TABLE>" );
		 
         buffer.append( "</TD>" );
			 
         buffer.append( "</TR>" );
		 // add another line
         buffer.append( "<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>" );


         buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
         buffer.append( "<TD WIDTH=140 VALIGN=TOP>" + blueFontOpenTag +
            "Attachments:</TD>" );

         // A null or empty attachment list shows None instead of a table.
         if( request.m_Attachments == null ||
             request.m_Attachments.size() == 0 )
         {
	         buffer.append( "<TD WIDTH=440 COLSPAN=2>"  + blackFontOpenTag +
	            "None</TD>" );
         }
         else
         {
	         buffer.append( "<TD WIDTH=440 COLSPAN=2>"  + blackFontOpenTag );
	
	         buffer.append( "<TABLE BORDER=1>" );
	         buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">File</TH>" );
            

            Iterator iterator = request.m_Attachments.iterator();
            while( iterator.hasNext() )
            {
               // Each element is cast to String; any other element type throws, and the outer
               // catch ends the page here.
               String crAttachmentName = (String)iterator.next();

               buffer.append(
                   "<TR><TD>" +
                    crAttachmentName + "</TD><TR>" );
            }
            buffer.append( "</TABLE>" );
		    buffer.append( "</TD>" );
		}
			 
         buffer.append( "</TR>" );

// add this next section only if the system property that describes
// that "all notes" are to be included is set to TRUE.

	    String allNotesProp = System.getProperty(
           "scm.mail.content.allnotes" );
	    // Only the exact, case-sensitive value TRUE enables the history section; an unset property
	    // or any other value skips it.
	    if( allNotesProp != null && allNotesProp.equals("TRUE") )
		{
		   //insert a horizontal line.
           buffer.append( "<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>" );
           buffer.append( "<TR BGCOLOR=\"#E7E7E7\">" );
           buffer.append( "<TD WIDTH=140 VALIGN=TOP>" + blueFontOpenTag +
              "CR State History:</TD>" );
           buffer.append( "<TD WIDTH=440 COLSPAN=2>"  + blackFontOpenTag  );
           buffer.append( "<TABLE BORDER=1>" );
           buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">State</TH>" );
           buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">User</TH>" );
           buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">Begin Date</TH>" );
           buffer.append( "<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">End Date</TH>" );

		   // Entries are listed in Vector order, each as one row of four cells, followed by a note
		   // row spanning all four columns when its m_AuxInfo is non-empty.
		   Vector historyInfo = request.m_HistoryInfo;
		   for( int i=0; i<historyInfo.size(); i++ )
		   {
		      CRHistory_d crHistory = (CRHistory_d)historyInfo.get(i);

			  buffer.append( "<TR>");
              buffer.append( "<TD>" + crHistory.m_State + "</TD>");
              buffer.append( "<TD>" + crHistory.m_User + "</TD>");
              buffer.append( "<TD>" + crHistory.m_BeginDate + "</TD>");
              buffer.append( "<TD>" + crHistory.m_EndDate + "</TD>");
			  buffer.append( "</TR>");

			  if( crHistory.m_AuxInfo != null &&
			      crHistory.m_AuxInfo.length() > 0 )
			  {
			     buffer.append( "<TR>");
			     buffer.append( "<TD COLSPAN=4 BGCOLOR=\"#D2D2D2\" WIDTH=400><font color=\"blue\">Note:");
			     // Note text goes through adjustTags before being placed in the note row.
			     buffer.append( "<font color=\"black\">" + ScmHTMLTagAdjust.adjustTags(crHistory.m_AuxInfo) + "</TD>");
			     buffer.append( "</TR>");
			  }

		   }
           buffer.append( "</TABLE>" );
		   buffer.append( "</TD>" );
           buffer.append( "</TR>" );
		   
		}

         // Closes the cell that holds the inner detail table, then the outer table.
         buffer.append( "</TD>" );
         buffer.append( "</TABLE>" );

         buffer.append( "</body>" );
         
         buffer.append( "</html>" );
      }
      catch( Exception ignored )
      {
      }
      // Returned both on success and after a swallowed exception.
      return buffer.toString();
   }

   /*-----------------------------------------------------------------------*/
   /* convertToString                                                       */
   /*   Uses the information stored in the provided ChangeRequest_d object  */
   /* to populate an plain text String. The String contains the full        */
   /* information stored in the ChangeRequest_d object, including both      */
   /* attribute-value pairs, CR attachments, and the state history with     */
   /* attached notes (if the scm.mail.content.allnotes property is TRUE).   */
   /*  The provided CR number and action are used to populate               */
   /* various fields in the plain text String.                              */
   /*                                                                       */
   /*-----------------------------------------------------------------------*/
   public static String convertToString( ChangeRequest_d request,
      String project, String crNumber, String action )
   {
      // Builds the text in sections: action line, identification fields, state change,
      // description, attributes, attachments and, when enabled, history.
      StringBuffer buffer = new StringBuffer();
      
      // The action is shown in brackets, so created gives: The following Change Request was
      // [created].
      buffer.append( "The following Change Request was [" ).append( action ).append("].\n\n");
      
      buffer.append( "\tChange Request:\t\t" ).append( crNumber ).append( "\n");
      buffer.append( "\tHeader:\t\t\t" ).append( request.m_Header ).append( "\n");
	  // The action must be non-null. Only the exact value created adds creator and creation state
	  // lines.
	  if( action.equals("created") )
	  {
 		 buffer.append( "\tCreator:\t\t" );
		 buffer.append( request.m_Creator ).append( "\n" );
         buffer.append( "\tState:\t\t" );
         buffer.append( request.m_CreatedState ).append( "\n" );

		 // The assignee line is left out when there is no assignment info or the current user is
		 // exactly one space.
		 if( request.m_AssignInfo != null && !request.m_AssignInfo.m_CurrUser.equals(" ") )
		 {
		    buffer.append( "\tAssignee:\t\t" );
			buffer.append( request.m_AssignInfo.m_CurrUser ).append( "\n" );
		 }
   	  }
	  else
	  {
		 if( request.m_AssignInfo != null && !request.m_AssignInfo.m_CurrUser.equals(" ") )
		 {
		    buffer.append( "\tAssignee:\t\t" );
			buffer.append( request.m_AssignInfo.m_CurrUser ).append( "\n" );
		 }
	  }

	  // With history present, the from state is the state of the last history entry and the to
	  // state is the current state. For example, last entry Open and current Fixed give: State
	  // Changed from: "Open" to: "Fixed". Here m_AssignInfo must be non-null.
	  if( request.m_HistoryInfo != null && !request.m_HistoryInfo.isEmpty() )
	  {
	     buffer.append( "\tState Changed from:\t\"" );
	     buffer.append( ((CRHistory_d)(request.m_HistoryInfo.lastElement())).m_State ).append( "\"" );
	     buffer.append( "\tto: \"" ).append( request.m_AssignInfo.m_CurrState ).append( "\"\n" );
	  }
	  else if( !action.equals("created") )
	  {
	     // With no history and an action other than created, the creation state is printed instead
	     // of a state change.
	     buffer.append( "\n" );
         buffer.append( "\tState:\t\t" ).append( request.m_CreatedState ).append( "\n" );
	  }

	  // Case-insensitive <html prefix test. HTML is reduced to plain text and trimmed; other
	  // descriptions are appended unchanged.
	  if( request.m_Description.toLowerCase().startsWith("<html"))
	  {
		 String text = convertHTMLToPlain( request.m_Description );
         buffer.append( "\tDescription:\n" ).append( text.trim() );
	  }
	  else
	  { 
         buffer.append( "\tDescription:\n" ).append( request.m_Description );
	  }
      buffer.append( "\n" );
      buffer.append( "\n\tCR Attributes\n" );
	  HashMap m_Attributes = request.m_Attributes.m_Attributes;
      // Attribute lines follow HashMap iteration order.
      Iterator it = m_Attributes.keySet().iterator();
      while( it.hasNext() )
      {
         Object key = it.next();
         String attrValue = (String)(m_Attributes.get((String)key));
		 buffer.append( "\t" + key + " = \t\t" + attrValue + "\n");
      }
      
      if( request.m_Attachments != null &&
          request.m_Attachments.size() != 0 )
      {
         // The header carries the count, so two attachments give CR Attachments (2), followed by
         // one name per line.
         buffer.append( "\n\tCR Attachments (" + request.m_Attachments.size() + ")\n" );
         Iterator iterator = request.m_Attachments.iterator();
         while( iterator.hasNext() )
         {
			String crAttachmentName = (String)iterator.next();
            buffer.append( "\t" + crAttachmentName + "\n" );
         }
      }
      else
      {
         buffer.append( "\n\tCR Attachments:\t\tNone\n" );
      }
      buffer.append( "\n" );

      // add note history section here, if appropriate
      String allNotesProp = System.getProperty(
         "scm.mail.content.allnotes" );
      // Same exact TRUE test as the HTML form. m_HistoryInfo must be non-null whenever this
      // section is enabled.
      if( allNotesProp != null && allNotesProp.equals("TRUE") )
	  {
         buffer.append( "\tCR State History\n" );

         // Each entry becomes a block of lines, starting with a dashed separator and ending with a
         // blank line.
         Vector historyInfo = request.m_HistoryInfo;
         for( int i=0; i<historyInfo.size(); i++ )
         {
            CRHistory_d crHistory = (CRHistory_d)historyInfo.get(i);

            buffer.append( "\t" ).append("----------------------------\n");
            buffer.append( "\tState: \t\t\t" ).append(crHistory.m_State).append("\n");
            buffer.append( "\tUser: \t\t\t" ).append(crHistory.m_User).append("\n");
            buffer.append( "\tBegin Date: \t\t" ).append(crHistory.m_BeginDate).append("\n");
            buffer.append( "\tEnd Date: \t\t" ).append(crHistory.m_EndDate).append("\n");

            if( crHistory.m_AuxInfo != null &&
                crHistory.m_AuxInfo.length() > 0 )
            {
               buffer.append( "\tAttached Note:\n" );
               // Notes are converted only when they start with exactly <html>, which is
               // case-sensitive and stricter than the description test; <HTML> notes are appended
               // raw.
               if( crHistory.m_AuxInfo.startsWith("<html>"))
               {
             	  String text = convertHTMLToPlain( crHistory.m_AuxInfo );
                  buffer.append(text).append("\n");
               }
               else
               { 
                  buffer.append(crHistory.m_AuxInfo).append("\n");
               }
            }
            buffer.append( "\n");
		  }
	   }

      return buffer.toString();
   }

   /*-----------------------------------------------------------------------*/
   /* convertHTMLToPlain                                                    */
   /*   Extracts the text between the body (or html) tags, dropping other   */
   /* tags, turning <br> into newlines and non-breaking spaces into spaces. */
   /*                                                                       */
   /*-----------------------------------------------------------------------*/
   public static String convertHTMLToPlain( String HTMLNote )
   {
      // The input is scanned once, alternating between skipping a tag up to its > and copying the
      // characters outside tags.
      StringBuffer result = new StringBuffer();
	  // The start is the first <body tag, or the first <html tag when there is none; input with
	  // neither tag is returned unchanged.
	  int bodyIndex = HTMLNote.indexOf( "<body" );
      if( bodyIndex == -1 )
      {
         bodyIndex = HTMLNote.indexOf( "<html" );
         if( bodyIndex == -1 )
            return HTMLNote;
      }
      // The end is </body, then </html, then the end of the string, searched from bodyIndex+5 so
      // that the opening tag itself is not matched.
      int endIndex = HTMLNote.indexOf( "</body", bodyIndex+5 );
	  if( endIndex == -1 )
	  {
         endIndex = HTMLNote.indexOf( "</html", bodyIndex+5 );
		 if( endIndex == -1 )
		    endIndex = HTMLNote.length();
	  }

      // Starting inside a tag makes the first step skip the rest of the opening body or html tag.
      boolean inTag = true;
      // bodyIndex+4 lies inside the five-character opening tag name, so the next > found ends that
      // tag.
      for( int i=bodyIndex+4; i < endIndex; i++ )
	  {
	     if( inTag )
		 {
		    // i is moved to the >, and the loop increment resumes at the character after it. A >
		    // found at or beyond endIndex ends the loop.
		    i = HTMLNote.indexOf( ">", i );
			if( i == -1 )
			   break;
            inTag = false;
		 }
		 else // out of tag
		 {
	        char currChar = HTMLNote.charAt(i);
            if( currChar == '<' )
            {
               // Only a lowercase <br> becomes a newline; every other tag, including <BR> and
               // <br/>, is dropped. Fewer than four characters left from a < throws
               // StringIndexOutOfBoundsException.
               if( HTMLNote.substring( i, i+4 ).equals("<br>") )
                  result.append("\n");
               inTag = true;
            }
            else if( currChar == '&' )
            {
		       // Needs six characters from the &, or substring throws. Other entities lose only
		       // the ampersand, so &amp; becomes amp;.
		       String shortStr = HTMLNote.substring( i, i+6 );
               if( shortStr.equals("&nbsp;") ||
                   shortStr.equals("&#160;") )
               {
                  result.append(" ");
                  // Together with the loop increment this skips all six characters of the entity.
                  i += 5; // advance to end of char string
               }
            }
            else
            {
               result.append(HTMLNote.charAt(i));
            }
		 }
      }
      
      return result.toString();
   }
   
   /*-----------------------------------------------------------------------*/
   /* constructor                                                           */
   /*  Private to hide implicit public constructor                          */
   /*                                                                       */
   /*-----------------------------------------------------------------------*/
   private ScmCRConverter() {}
}
