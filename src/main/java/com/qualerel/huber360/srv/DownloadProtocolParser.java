/*
 * Turns an XML custom protocol definition into database records: one free protocol filed under the
 * download directory, then one step record per Step element. The constructor opens the four data
 * sources and builds a DOM parser that resolves every external entity to empty input.
 * parseTrameXML parses the string and saves the protocol first. For each Step it then resolves the
 * instruction text and looks up the Timer and ActionPhase elements that the step names, and saves
 * the step.
 */
package com.qualerel.huber360.srv;

import android.util.Log;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DownloadProtocolParser {

	private ProtocoleLibreDataSource mProtocoleLibreDataSrc;
	private EtapeDataSource mEtapeDataSrc;
	private ProtocoleDataSource mProtocoleDataSource;
	private RepertoireProtocoleLibreDataSource mRepertoireProtocoleLibreDataSrc;

	/**
	 * Built once in the constructor and reused by every call to parseTrameXML.
	 */
	private DocumentBuilder mBuilder;
	
	public DownloadProtocolParser() {
		
		mProtocoleLibreDataSrc = new ProtocoleLibreDataSource(Huber360Application.getContext());
		mEtapeDataSrc = new EtapeDataSource(Huber360Application.getContext());
		mProtocoleDataSource = new ProtocoleDataSource(Huber360Application.getContext());
		mRepertoireProtocoleLibreDataSrc = new RepertoireProtocoleLibreDataSource(Huber360Application.getContext());
		
	    try {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	    	mBuilder = dbf.newDocumentBuilder();
	    	// Ne jamais charger d'entités externes
	    	mBuilder.setEntityResolver(new EntityResolver() {
	    		@Override
	    		public InputSource resolveEntity(String publicId, String systemId) {
	    			// Returning an empty reader makes any DTD or external entity named in the
	    			// frame resolve to nothing, so the parser never reads the location it points
	    			// to.
	    			return new InputSource(new StringReader(""));
	    		}
	    	});
	    } catch (Exception e) {
	    	// Only logged; the constructor still returns normally and mBuilder keeps whatever
	    	// value it had.
	    	Log.e("DownloadProtocolParser", "DocumentBuilderFactory", e);
	    }
	}

	public void parseTrameXML(String strXMLTrame) {

		// Obtenir le répertoire de base
		RepertoireProtocoleLibreInfos rep = mRepertoireProtocoleLibreDataSrc.getDownloadRepertoire();
		
		// Parser le XML
		Document doc;
		try {
			doc = mBuilder.parse(new InputSource(new StringReader(strXMLTrame)));
			Element root = doc.getDocumentElement();
	        // Any other root element name saves nothing, and the method returns without an error.
	        if (root.getNodeName().compareTo("CustomProtocolDefinition") == 0){
	        	
	        	ProtocoleLibreInfos protocole = new ProtocoleLibreInfos();
	        	protocole.mStrNom = root.getAttributes().getNamedItem("ProtocolName").getNodeValue();
	        	NodeList nl = root.getElementsByTagName("Description");
	        	// getElementsByTagName searches all descendants, so exactly one Description
	        	// anywhere under the root is required; zero or several returns before anything is
	        	// written.
	        	if (nl.getLength() == 1){
	        		String strValue = ((Element) nl.item(0)).getAttributes().getNamedItem("TargetId").getNodeValue();
	        		// Only the exact TargetId "BoardBarycenter" gives the Board type; any other
	        		// value, including different case, gives Handle.
	        		protocole.mTargetType = strValue.compareTo("BoardBarycenter") == 0
	        				? ProtocoleDataSource.eTargetType.eTargetType_Board
	        				: ProtocoleDataSource.eTargetType.eTargetType_Handle;
	        		// The protocol is filed under the directory returned by getDownloadRepertoire.
	        		protocole.mIDRepertoire = rep.mID;

	        		// Enregistrer le protocole avant les étapes
	        		mProtocoleLibreDataSrc.saveProtocoleLibre(protocole);
	        	} else {
	        		return;
	        	}
	        	
	    		nl = root.getElementsByTagName("Step");
	            for (int i = 0; i < nl.getLength(); i++) {
	                Element elt = (Element) nl.item(i);
	                EtapeInfos etape = new EtapeInfos();
	                // Each step links to its protocol through protocole.mID, which is read only
	                // after saveProtocoleLibre has been called.
	                etape.mIDProtocoleLibre = protocole.mID;
	                // Positions follow document order and start at 1, so the third Step element
	                // gets position 3.
	                etape.mPosition = i + 1;
	                
	                // Instructions
	                String strInstruction = elt.getAttributes().getNamedItem("Instruction").getNodeValue();
	                Pattern pattern = Pattern.compile("Instruction([0-9]+)");  
	                Matcher matcher = pattern.matcher(strInstruction);  
	                // find() matches anywhere in the attribute, so both "Instruction12" and "see
	                // Instruction12" resolve through getInstruction(12). A value with no such
	                // match, such as "Press start", is stored as it is.
	                if (matcher.find() && matcher.groupCount() == 1){
	                	int nInstructionNumber = Integer.parseInt(matcher.group(1));  
	                	etape.mStrInstruction = mProtocoleDataSource.getInstruction(nInstructionNumber);
	                } else {
	                	etape.mStrInstruction = strInstruction;
	                }
	                
	                // Trouver le bon timer
	                String strTimerName = elt.getAttributes().getNamedItem("TimerName").getNodeValue();
	                // The Timer is chosen by comparing its Name with the step's TimerName exactly,
	                // and the first match wins. If none matches, parseTimerElement is not called
	                // for this step.
	                NodeList nlt = root.getElementsByTagName("Timer");
	                boolean bFound = false;
	                for (int j = 0; !bFound && j < nlt.getLength(); j++) {
	                	Element elt2 = (Element) nlt.item(j);
	                	if (strTimerName.compareTo(elt2.getAttributes().getNamedItem("Name").getNodeValue()) == 0){
	                		bFound = true;

	                		// traiter le timer 
	                		etape.parseTimerElement(elt2);
	                	}
	                }
	                
	                // Trouver la bonne action phase
	                String strPhaseName = elt.getAttributes().getNamedItem("ActionPhaseName").getNodeValue();
	                // bFound is reset here, so from this point it reflects only the ActionPhase
	                // search; the timer result no longer counts.
	                NodeList nlp = root.getElementsByTagName("ActionPhase");
	                bFound = false;
	                for (int j = 0; !bFound && j < nlp.getLength(); j++) {
	                	Element elt2 = (Element) nlp.item(j);
	                	if (strPhaseName.compareTo(elt2.getAttributes().getNamedItem("Name").getNodeValue()) == 0){
	                		bFound = true;
	                		
	                		// traiter l'action phase 
	                		etape.parsePhaseElement(elt2);
	                	}
	                }
	                
	                // A step is saved only when a matching ActionPhase was found, whether or not
	                // its timer was found.
	                if (bFound) 
	                	mEtapeDataSrc.saveEtape(etape);
	            }
	        }
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
