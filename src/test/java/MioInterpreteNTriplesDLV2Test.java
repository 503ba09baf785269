/*
 * Tests for MioInterpreteNTriplesDLV2.main, run on a temporary folder of RDF/XML files, that check
 * the sorted contents of the per-predicate .data fact files it writes into the output folder. A
 * helper wraps each test body in a shared RDF header, and the tests compare sorted lines, so the
 * order in which facts are written does not matter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MioInterpreteNTriplesDLV2Test{
	
	/**
	 * JUnit gives each test a fresh root folder and deletes it afterwards, so "in" and "out" can
	 * be created again in every test.
	 */
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	
	/**
	 * The header declares the rdf, owl and ex prefixes used in the test bodies; write appends the
	 * closing tag.
	 */
	private static final String HEAD="<?xml version=\"1.0\"?>\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
			+" xmlns:owl=\"http://www.w3.org/2002/07/owl#\" xmlns:ex=\"http://ex.org/o#\">\n";
	
	private void write(File folder,String name,String body) throws Exception{
		
		Files.write(new File(folder,name).toPath(),(HEAD+body+"</rdf:RDF>\n").getBytes(StandardCharsets.UTF_8));
	}
	
	private List<String> lines(File file) throws Exception{
		
		List<String> lines=Files.readAllLines(file.toPath());
		Collections.sort(lines);
		return lines;
	}
	
	@Test
	public void convertsFolderIntoFactFiles() throws Exception{
		
		File in=tmp.newFolder("in");
		File out=tmp.newFolder("out");
		write(in,"a.rdf","<rdf:Description rdf:about=\"http://ex.org/o#alice\"><rdf:type rdf:resource=\"http://ex.org/o#Grad-Student\"/></rdf:Description>\n"
				+"<owl:Ontology rdf:about=\"http://ex.org/o\"><owl:imports rdf:resource=\"http://ex.org/other\"/></owl:Ontology>\n"
				+"<owl:Class rdf:about=\"http://ex.org/o#Grad-Student\"/>\n");
		write(in,"b.rdf","<rdf:Description rdf:about=\"http://ex.org/o#bob-2\"><rdf:type rdf:resource=\"http://ex.org/o#Grad-Student\"/>"
				+"<ex:takes-Course>db-1 \\ \"x\"\ny</ex:takes-Course></rdf:Description>\n");
		
		MioInterpreteNTriplesDLV2.main(new String[]{in.getPath(),out.getPath()});
		
		assertEquals(Arrays.asList("Grad_Student(\"http://ex.org/o#alice\").","Grad_Student(\"http://ex.org/o#bob-2\")."),lines(new File(out,"Grad_Student.data")));
		// The expected text doubles the backslash, escapes both quotes and turns the newline into
		// \n, and the hyphen in takes-Course becomes an underscore.
		assertEquals(Arrays.asList("takes_Course(\"http://ex.org/o#bob-2\",\"db-1 \\\\ \\\"x\\\"\\ny\")."),lines(new File(out,"takes_Course.data")));
		// Ontology, imports and Class declarations must leave no non-empty fact file.
		for(String skipped:new String[]{"Ontology","imports","Class"}){
			File file=new File(out,skipped+".data");
			assertFalse(skipped,file.exists()&&file.length()>0);
		}
		// No .data file may appear in the temp root, outside "out".
		assertEquals(Collections.emptyList(),Arrays.asList(tmp.getRoot().list((dir,name)->name.endsWith(".data"))));
	}
	
	@Test
	public void refusesOutputFileOutsideFolder() throws Exception{
		
		File in=tmp.newFolder("in");
		File out=tmp.newFolder("out");
		// The first type's local name "../escape" would place its file one level above "out".
		write(in,"a.rdf","<rdf:Description rdf:about=\"http://ex.org/o#x\"><rdf:type rdf:resource=\"http://ex.org/o#../escape\"/>"
				+"<rdf:type rdf:resource=\"http://ex.org/o#Kept\"/></rdf:Description>\n");
		
		MioInterpreteNTriplesDLV2.main(new String[]{in.getPath(),out.getPath()+File.separator});
		
		assertFalse(new File(tmp.getRoot(),"escape.data").exists());
		// The refused fact is skipped and the run goes on.
		assertEquals(Arrays.asList("Kept(\"http://ex.org/o#x\")."),lines(new File(out,"Kept.data")));
	}
	
	@Test
	public void printsUsageWithoutArguments() throws Exception{
		
		// Starts a child JVM with this JVM's java binary and classpath and no arguments, then
		// reads its first line of standard output.
		Process process=new ProcessBuilder(new File(System.getProperty("java.home"),"bin/java").getPath(),
				"-cp",System.getProperty("java.class.path"),"MioInterpreteNTriplesDLV2").start();
		
		assertEquals("./exec inputFolder outputFolder",new Scanner(process.getInputStream()).nextLine());
	}
}
