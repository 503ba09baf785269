/*
 * Converts every file in an input folder from RDF/XML into DLV facts, with one output file per
 * predicate. The parser calls handleStatement once per triple. It turns the triple into a fact,
 * picks a file named after the predicate (or after the class, for type triples) and appends the
 * fact there. Writers are opened when first needed and cached in two maps that share the same
 * normalized key, and each fact is flushed at once. After every input file is parsed, closeAll
 * releases all cached writers.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFParseException;
import org.openrdf.rio.helpers.RDFHandlerBase;
import org.openrdf.rio.rdfxml.RDFXMLParser;

public class MioInterpreteNTriplesDLV2 extends RDFHandlerBase{
	
	//NB: DLV, differentemente da Clingo, richiede che tutti gli elemento abbiano "" attorno	
	
	HashMap<String,BufferedWriter> mapWriter=new HashMap<String,BufferedWriter>();
	
	HashMap<String,FileWriter> mapFile=new HashMap<String,FileWriter>();
	
	private String basePath;
	
	private String url;
		
	public MioInterpreteNTriplesDLV2(String path,String url){
		
		basePath=path;
		
		this.url=url;
	}


	
	/**
	 * Keys have "-" turned into "_", so "has-part" maps to has_part.data. Files open in append
	 * mode, so a second run adds to the earlier output.
	 */
	private FileWriter getFileWriter(String key) throws IOException{
		
		key=key.replace("-", "_");
		
		if(!mapFile.containsKey(key)){
			
			FileWriter writer;
			// A failure goes back to handleStatement, which prints it and skips the fact.
			File target=new File(basePath,key+".data");
			if(!isInsideBase(target))
				throw new IOException("Output file outside output folder: "+key);
			writer = new FileWriter(target,true);
			mapFile.put(key, writer);
			return writer;
							
		}else{
			
			return mapFile.get(key);
		}
		
	}

	private boolean isInsideBase(File target) throws IOException{
		
		// Building a child of basePath and taking its parent gives basePath in absolute form. The
		// trailing separator keeps a sibling such as out2 from passing the prefix test for out.
		File baseDir=new File(basePath,"x").getAbsoluteFile().getParentFile();
		String base=baseDir.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base=base+File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	private BufferedWriter getBufferedWriter(String key,FileWriter fileWriter){
		
		key=key.replace("-", "_");
		
		// Once a key is cached, its writer is reused and the fileWriter passed on later calls is
		// ignored.
		if(!mapWriter.containsKey(key)){
			BufferedWriter out =  new BufferedWriter(fileWriter);
			
			mapWriter.put(key, out);
			return out;
		}else{
			
			return mapWriter.get(key);
		}
	}
	
	
	 
	public void handleStatement(Statement st) {
	                      //Obtain subject, predicate and object from statement
		
		
	   
		  Resource subject = st.getSubject();
	    
		  String subj=subject.stringValue();
		  
	    URI predicate = st.getPredicate(); 
	    
	    String pred=predicate.getLocalName();
	    
	    Value object = st.getObject();
	 
	    String obj;
	    
	    if(pred.equals("type"))
	    	obj=object.stringValue().substring(object.stringValue().lastIndexOf("#")+1);	    
	    else
	    	obj=object.stringValue();
	    
	     
	     
	    try {
	    
	    	String output;
	    	
	    	BufferedWriter out;
	    	
	    	    	
	    	if(pred.equals("type")){
	    		output=obj.replace("-", "_")+"(\""+subj+"\").\n";
	    		
	    		out=getBufferedWriter(obj, getFileWriter(obj));

	    		
	    	}else{
	    		// Backslashes are doubled first so that the ones added when escaping quotes and
	    		// newlines are not doubled again. For example, predicate name, subject s and
	    		// object say "hi" give name("s","say \"hi\"").
	    		output=pred.replace("-", "_")+"(\""+subj+"\",\""+obj.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")+"\").\n";    		
	    		
	    		out=getBufferedWriter(pred, getFileWriter(pred));
    	    				
	    	}
	    	
	    	 // Facts for these names are dropped, though their .data file was already created
	    	 // above.
	    	 if(!(output.startsWith("ObjectProperty")||output.startsWith("Ontology")||output.startsWith("imports")||output.startsWith("Class"))){
	    		 
	    		 //ARGH - Problema col piazzamento dei "-" all'interno di nomi di predicati...
	    		 
	    		 out.write(output);
	    		 
	    		// Flushing after each fact keeps written facts on disk even if the run stops
	    		// early.
	    		out.flush();
	    	}
	 	    
		      
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	  
	  }
	   
	
	/**
	 * Buffered writers are closed before the file writers beneath them, so buffered text is
	 * written out first.
	 */
	private void closeAll(){
			
		for(BufferedWriter bw:mapWriter.values()){
			
			try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		for(FileWriter fw:mapFile.values()){
			
			try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	 
	  public static void main(String args[]){
		     try {
		    	 
		    	 double start=System.currentTimeMillis();
		    	 		    	
		    	 if(args.length<2){
		    		 
		    		 System.out.println("./exec inputFolder outputFolder");
		    		 System.exit(-1);
		    	 }
		    	 
		    	 File folder=new File(args[0]);
		    	 
		    	 MioInterpreteNTriplesDLV2 interprete=new MioInterpreteNTriplesDLV2(args[1],"");


		    	       for(File file: folder.listFiles()){
		    	    	   
							Reader rep = new FileReader(file);
							
							RDFXMLParser parser = new RDFXMLParser();

							parser.setRDFHandler(interprete);

							// Parsing calls handleStatement for each triple, and the same handler,
							// with the same open files, serves all input files.
							parser.parse(rep, "");
																			
							rep.close();
		    	       }
		    	 
		    	 interprete.closeAll();
		    	 
		    	 double stop=System.currentTimeMillis();
		    	 double elapsed=stop-start;
		    	 

		     }
		     catch (MalformedURLException malformedException) {
		         malformedException.printStackTrace();
		     }
		     catch (IOException e) {
		         e.printStackTrace();
		     }
		     catch (RDFParseException e) {
		         e.printStackTrace();
		     }
		     catch (RDFHandlerException e) {
		         e.printStackTrace();
		     }
		  }
}
