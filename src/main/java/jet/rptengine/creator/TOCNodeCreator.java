/*
 * Builds table-of-contents nodes for report objects and fills in their page, value, display text,
 * icon name, anchor and position. creatorTocNode creates a node only for templates whose TOCAnchor
 * property is true. setTOCNodeProperties first sets the node's page, then branches on the object's
 * numeric type code to choose a value, display text and icon. For groups inside subreport or
 * query-float templates, it pushes and pops group nodes on a stack. dealWithFormulaCTOC sets or
 * clears a node's display text from the Invisible, TOCAnchor and AnchorDispValue properties.
 */
package jet.rptengine.creator;

import java.util.Hashtable;
import java.util.Stack;

import jet.controls.JetBoolean;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSTemplatible;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDBField;
import jet.report.JetRptQueryFloat;
import jet.report.JetRptSubReport;

public class TOCNodeCreator {

	/**
	 * Returns null when the template's TOCAnchor is false, otherwise a new node with its anchor
	 * flag set, so callers must handle a null result.
	 */
	public static TOCNode creatorTocNode(JRObjectTemplate template){
		boolean tocAnchor = ((JetBoolean) template.getPropertyByName("TOCAnchor"))
			.get();
		TOCNode tocnode = null;
		if(tocAnchor){
			if(tocnode == null){
				tocnode = new TOCNode();
				tocnode.setTocAnchor(tocAnchor);
			}
		}
		return tocnode;
	}
	
	/**
	 * set basic properties of a tocnode
	 * 
	 * @param ds
	 * @param objId
	 * @param node
	 * @param rec
	 */
	public static void setTOCNodeProperties(Object ds , int objId , TOCNode node , JRecord rec) {
		String aName = "";
		DSTemplatible oDx = ds instanceof JRVisiableResult ? ((JRVisiableResult) ds).getTemplate( ) : null;
		Hashtable stackContainer = new Hashtable( );

		// An objId of -1 keeps the node's current page; any other value becomes the page, e.g.
		// objId 5 gives page 5.
		int tmpPage = objId == -1 ? node.getPage( ) : objId;
		if ( node != null )
			node.setPage( tmpPage );
		// Nodes not flagged as anchors get only the page update.
		if ( !node.getTocAnchor( ) )
			return;

		{ 
			if(ds instanceof JRVisiableResult){
				JRVisiableResult dsv = ((JRVisiableResult)ds);
				JRObjectTemplate temp = (JRObjectTemplate)dsv.getTemplate();
				int tmpType = dsv.getObjectType();
				node.setObjType(tmpType);
				node.dsObj = dsv;
				
				// For types 33 and 37, the display text falls back to Name_ when AnchorDispValue
				// is empty or "NULL". The name is appended to the existing anchor, and the
				// object's X/Y is added to the node's current X/Y.
				if((tmpType == 33) || (tmpType == 37)){
					aName = (String) dsv.getPropertyByName("Name_").getObject();
					node.setImg("subreport.gif");
					//Dynamic TOC***********************************
					String dValue2 = (String) dsv.getPropertyByName( "AnchorDispValue", rec).getObject();
					// Turning the empty string into null lets a single test cover both the empty
					// and the "NULL" display values.
					if(dValue2.equals(""))
						dValue2=null;
					node.setValue(aName);
					if( dValue2 == null || dValue2.equals( "NULL")) {
						node.setNodeDisplayValue(aName);
					} else {
						node.setNodeDisplayValue(dValue2);				
					}
					//**************************************************
	
					node.setPage( tmpPage );
					// The anchor accumulates: with an anchor of "a" and a name of "Sub1" the
					// result is "aSub1", which is also written back to the object.
					node.setAnchor(node.getAnchor( )+ aName );
					dsv.setAnchor( node.getAnchor( ) );
					node.setXY(node.getX()+dsv.getX() , node.getY() + dsv.getY());
				}else if(((JetBoolean) dsv.getPropertyByName("TOCAnchor", rec)).get()){
					TOCNode parentNode = new TOCNode();
					TOCNode firstNode = parentNode;
					switch(tmpType){
					case 34:
					case 36:
					case 40:
					case 45:
					case 46:
					case 47:
					case 71:
					case 128:
					case 129:
					case 16385:
					case 262177:
					case 262178:
					case 262181:
					case 262182:
						aName = (String)dsv.getPropertyByName("Name_").getObject();
						node.setValue(aName);	
						//Dynamic TOC***********************************
						if (node.getNodeDisplayValue() == "") {
							String dValue2 = (String) dsv.getPropertyByName("AnchorDispValue", rec).getObject();
							if(dValue2.equals(""))
								dValue2=null;
							// Type 262177 gets no display text in this branch, only its value and
							// the reportBody icon.
							if(tmpType != 262177){
								if( dValue2 == null || dValue2.equals( "NULL")){
									node.setNodeDisplayValue(aName);
								}else{
									node.setNodeDisplayValue(dValue2);	
								}
							}
						}
						//**************************************************
						if(tmpType == 71){
							node.setImg("chart.gif");
						}else if(tmpType == 34){
							node.setImg("crosstable.gif");
						}else if((tmpType == 128) || (tmpType == 129)){
							node.setImg("image.gif");
						}else if(tmpType == 40){
							node.setImg("map.gif");
						}else if(tmpType == 36){	
							node.setImg("text.gif");
						}else if(tmpType == 262178){
							node.setImg("paragraph.gif");
						}else if(tmpType == 262181){
							node.setImg("text.gif");
						}else if(tmpType == 262177){
							node.setImg("reportBody.gif");
						}
						break;					
					case 257:
					case 261:
					case 265:
						// For these field types the value is the field's toString(), and type 261
						// gets the parameter icon while the other two get the label icon.
						aName = ((DSField)dsv).toString();
						node.setValue(aName);
						//Dynamic TOC***********************************
						String dValue2 = (String) dsv.getPropertyByName("AnchorDispValue", rec).getObject();
						if(dValue2.equals(""))
							dValue2=null;
						if( dValue2 == null || dValue2.equals( "NULL")){
							node.setNodeDisplayValue(aName);
						}else{
							node.setNodeDisplayValue(dValue2);				
						}
						//**************************************************
						if(tmpType == 261){
							node.setImg("parameter.gif");
						}else{
							node.setImg("label.gif");
						}
						break;
					case 258:
					case 260:
					case 263:
					case 264:
					case 266:{
						// The field's text for the current record becomes both the value and the
						// default display text.
						String txtValue = ((DSField)dsv).getText(rec);
						node.setValue(txtValue);
						//Dynamic TOC***********************************
						String dValue3 = (String) dsv.getPropertyByName("AnchorDispValue", rec).getObject();
						if(dValue3.equals(""))
							dValue3=null;
						if ((dValue3 == null) || ( dValue3.equals( "NULL"))) {
							node.setNodeDisplayValue(txtValue);
						} else {
							node.setNodeDisplayValue(dValue3);
						}
						//**************************************************
		                if (tmpType == 260) {
		                    if (((Integer) dsv.getPropertyByName("FieldType").getObject()).intValue() ==
		                        13) {
		                        node.setField(((DSField)dsv));
		                    }
		                }
						if(tmpType == 260){
							node.setImg("sysfield.gif");
						}else{
							DSTemplatible temp2 = dsv.getTemplate( );
							if(tmpType == 258){
								JetRptDBField dField = (JetRptDBField)temp2;
								aName = "";
								String aFunc = null;
								if(temp2 instanceof JetRptCTHdDBField){	//head field
									aName = ((JetRptCTHdDBField)temp2).getFldName();
									aFunc = dField.getFunction();
								}else if(temp2 instanceof JetRptCTAggField){//column field
									// The instance name is split at its last underscore, and the
									// function name is the suffix cut before its first digit after
									// position 0. For example, "Sales_Sum2" gives the name "Sales"
									// and the suffix "Sum2", and the scan stops at '2' to give
									// "Sum". A name without an underscore makes substring(0, -1)
									// throw.
									String inst = ((JetRptCTAggField)temp2).getInstName();
									int pos = inst.lastIndexOf("_");
									aName = inst.substring(0 , pos);
									String sub = inst.substring(pos + 1 );
									aFunc = sub;//defValue func.
									int index = 1;
									// Starting at index 1 keeps a leading digit as part of the
									// function name.
									for(;index < sub.length() ; index ++){
										char ch = sub.charAt( index );
										if(Character.isDigit(ch)){
											aFunc = sub.substring(0 , index);
											break;
										}
									}									
								}else{	//data field.
									aName=dField.getFldName();
									aFunc=dField.getFunction();
								}							
								// Without a function the node shows the plain field icon and name.
								// With one it shows the sum icon and a name such as "Sum of
								// Sales", and the field is attached.
								if(aFunc== null){
									node.setImg("dbfield.gif");
									node.setName(aName);
									//Dynamic TOC***********************************
									if (node.getNodeDisplayValue() == null) {
										node.setNodeDisplayValue(aName);
									}
									//**************************************************
								}else{
									node.setImg("sum.gif");
									node.setName(aFunc + " of "+aName);
									//Dynamic TOC***********************************
									if (node.getNodeDisplayValue() == txtValue) {
										node.setNodeDisplayValue(aFunc + " : " + aName);
									}
									//**************************************************
									node.setField(((DSField)dsv));
								}
							}else if(temp2 instanceof JetRptCTHdTextField){
								node.setImg("label.gif");
							}
						}
						if(firstNode == parentNode){
							node.setPage( tmpPage );
							// The record's text is appended to the anchor, which is copied to the
							// object, and the object's position is added to the node's position.
							node.setAnchor(node.getAnchor( )+txtValue);
							dsv.setAnchor(node.getAnchor());
							node.setXY(node.getX()+dsv.getX() , node.getY() + dsv.getY());
						}
						break;
					}
					case 4096:{
						// Uses the same Name_/AnchorDispValue fallback as the other named types,
						// with the udo icon.
						aName = (String)dsv.getPropertyByName("Name_").getObject();
						node.setValue(aName);
						
						//Dynamic TOC***********************************
						String dValue3 = (String) dsv.getPropertyByName(
								"AnchorDispValue", rec)
								.getObject();
						if(dValue3.equals(""))
							dValue3=null;
						if ((dValue3 == null) ||
						    (dValue3.equals( "NULL"))) {
							node.setNodeDisplayValue(aName);
						} else {
							node.setNodeDisplayValue(dValue3);
						}
						//**************************************************
						node.setImg("udo.gif");
					}
					
					}
				}else if((tmpType & 0x200) == 0x200){
					aName = (String)dsv.getPropertyByName("Name_").getObject();
					node.setValue(aName);
					String dValue2 = (String) dsv.getPropertyByName(
							"AnchorDispValue", rec).getObject();
					if(dValue2.equals(""))
						dValue2=null;
					if( (dValue2 == null) || (dValue2.equals( "NULL")))
						node.setNodeDisplayValue( aName );
					else
						node.setNodeDisplayValue( dValue2 );
					node.setImg("section.gif");
				}
			}else if((oDx instanceof JetRptSubReport || oDx instanceof JetRptQueryFloat) && ds instanceof DSGroup ){
                DSGroup dsg = ( ( DSGroup ) ds );
                String anchor = ( ( DSGroup ) ds ).getAnchor( );
                Stack containerStack = ( Stack ) stackContainer.get( oDx );
                char splitter = 0x10;
                // A flag of -1 opens a group. Its node is pushed and is attached to the parent
                // only once the stack holds more than two entries.
                if ( dsg.getFlag( ) == -1 ) // is start
                {
                    TOCNode childNode = new TOCNode( );
                    childNode.setImg( "group.gif" );
                    childNode.setAnchor( anchor );
                    childNode.setName( dsg.getName( ) );
                    childNode.setValue( anchor.substring( anchor.lastIndexOf( splitter ) + 1 ) );
                    childNode.setPage( tmpPage );
                    childNode.setTocAnchor( ( ( JetBoolean )( ( DSGroup ) ds ).getPropertyByName( "TOCAnchor", rec ) ).get( ) );
                    containerStack.push( childNode );
                    if ( containerStack.size( ) > 2 )
                    	node.add( childNode );
                }
                else if ( dsg.getFlag( ) == 1 )
                {
                    TOCNode childNode = ( TOCNode ) containerStack.pop( );
                    TOCNode tmpN;
                    if(containerStack.size( ) > 2){
                    	tmpN = (TOCNode)containerStack.peek( );
                    }else{
                    	tmpN = (TOCNode)containerStack.elementAt( 0 );
                    }
                    node.add( tmpN );
                }
            }
		}
	}
	
	/**
	 * Sets a node's display text from a container's properties. Each property is read for the
	 * record when the template marks it isChangeByOther, and from the template otherwise.
	 * Invisible takes precedence over TOCAnchor, and AnchorDispValue is applied last.
	 */
	public static void dealWithFormulaCTOC(
			TOCNode		parentNode,
			DSContainer contaner,
			JRecord		rec ) {
			
			boolean	toc = false;
			
			DSContainer dxRef = contaner;
			
			if (dxRef.getTemplate( ).getPropertyByName("Invisible").isChangeByOther( )) {
				toc=((JetBoolean) dxRef.getPropertyByName("Invisible",rec)).get();
			} else {
				toc=((JetBoolean) dxRef.getTemplate( ).getPropertyByName("Invisible")).get();
			}

			// An invisible container clears the display text and returns without consulting
			// TOCAnchor.
			if (toc)
			{
				parentNode.setNodeDisplayValue("");
				return;
			}
			else{
			    if (dxRef.getTemplate( ).getPropertyByName("TOCAnchor").isChangeByOther( )) {
			    	toc=((JetBoolean) dxRef.getPropertyByName("TOCAnchor",rec)).get();
			    } else {
			    	toc=((JetBoolean) dxRef.getTemplate( ).getPropertyByName("TOCAnchor")).get();
			    }
			}
			
			if (toc ) {
				
				// The record's AnchorDispValue replaces the display text only when that property
				// is changeable by other; otherwise the text is left as it is.
				if (dxRef.getTemplate( ).getPropertyByName("AnchorDispValue").isChangeByOther( )) {
					if (parentNode != null) {
						parentNode.setNodeDisplayValue( ( String ) dxRef.getPropertyByName( "AnchorDispValue", rec ).getObject( ) );
					}
				} 
			}else{
				// A container that is not anchored has its display text cleared.
				parentNode.setNodeDisplayValue("");
			}
		}
}
