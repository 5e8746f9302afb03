/*
 * Launches a QVT transformation from an Eclipse launch configuration. launch reads the program
 * path, direction, traces folder and model lists, recreates missing or cleared workspace model
 * files, registers metamodels and loads one resource list per transformation direction. It then
 * passes these to the EMFQvtProcessorImpl through preExecution and properties, and starts a
 * QVTProcess in debug or normal mode. The processor and PerformanceIndicator fields are replaced
 * on each launch and used by preExecution and getResource, so those methods depend on launch
 * having set them. Errors go through abort, which always throws CoreException and ends the launch.
 */
package de.jalveno.medini.qvt.debug.core.launcher;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;
import de.jalveno.medini.qvt.execution.QvtSemanticAnalyserThreadPool;
import de.jalveno.medini.qvt.ui.util.MetamodelUtil;
import de.jalveno.medini.util.eclipse.view.MediniConsoleViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.osgi.framework.Bundle;
import org.oslo.ocl20.syntax.ast.qvt.ModelDeclarationAS;
import org.oslo.ocl20.syntax.ast.qvt.TopLevelAS;
import org.oslo.ocl20.syntax.ast.qvt.TransformationAS;

import uk.ac.kent.cs.kmf.util.ILog;
import uk.ac.kent.cs.kmf.util.OutputStreamLog;

public class QVTLaunchDelegate extends LaunchConfigurationDelegate {

	public static boolean WRITE_TO_CONSOLE = true;
	public static boolean paidForIt = true;
	
	EMFQvtProcessorImpl processorImpl;
	
	private ResourceSet metamodelsResourceSet;
	private PerformanceIndicator performance;

	/**
	 * Needs processorImpl, which launch creates first.
	 */
	public void preExecution(List<Resource> modelResources,URI workingDirectory) {
		processorImpl.setWorkingLocation(workingDirectory);
		processorImpl.setModels(modelResources);
	}
	
	/**
	 * Returns the model ids declared by the first transformation in the file, in declaration
	 * order. The result is null if the file cannot be read, does not parse, or holds no
	 * transformation.
	 */
	public static List<String> getDirections(String program){
		List<String> result = null;
		
		try (FileReader reader = new FileReader(program)) {
			
			OutputStreamLog log = new OutputStreamLog(System.out);
			EMFQvtProcessorImpl processorImpl = new EMFQvtProcessorImpl(log);
			TopLevelAS parseQvt = processorImpl.parseQvt(reader);
			
			if (parseQvt != null) {
				for (Object element : (List<?>) parseQvt.getTransformations()) {
					TransformationAS transformation = (TransformationAS) element;
					result = new ArrayList<String>();
					
					for (ModelDeclarationAS item : transformation.getModelDeclarations()) {
						String key = item.getModelId();
						result.add(key);
					}
					// parse the first transformation and its directions
					break;
				}
			}
		} catch (IOException eex) {
		}
		return result;
	}
	
	/**
	 * Loads with demand-load; if loading throws anything, an empty resource is created for the URI
	 * instead, so the result is never a failed load. Each call restarts the timer.
	 */
	public Resource getResource(URI modelURI, ResourceSet resourceSet) {
		performance.reset();
		Resource resource = null;
		try {
			resource = resourceSet.getResource(modelURI, true);
			performance.printElapsedTime("loading resource "+modelURI, true);
		} catch (Throwable ex) {
			resource = resourceSet.createResource(modelURI);
			performance.printElapsedTime("creating resource "+modelURI, true);
		}
		return resource;
	}
	
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// interface for writing outputs
		
		ILog logger = null;
		
		// The engine's log goes into this buffer, which is handed to QVTProcess below.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		logger  = new OutputStreamLog(byteStream);
		

		PrintStream out;
		if (WRITE_TO_CONSOLE) {
			MessageConsole console = MediniConsoleViewUtil.getConsoleView("QVT", true, true);
			MessageConsoleStream messageStream = console.newMessageStream();
			out = new PrintStream(messageStream);
		} else {
			out = System.out;
		}
		QvtSemanticAnalyserThreadPool.setLogger(out);
		performance = new PerformanceIndicator();
		performance.setOut(out);
		
		processorImpl = new EMFQvtProcessorImpl(logger);
		processorImpl.setProperty("debug", "true");
		processorImpl.setProperty("debugTasks", MetamodelUtil.detailedLogEnabled()+"");
		performance.printElapsedTime("instantiate QVT engine", true);
				
		// get attributes
		boolean clearTraces = Boolean.parseBoolean(configuration.getAttribute("qvt.debugModel.ATTR_CLEAR", Boolean.FALSE.toString()));
		if (clearTraces) {
			boolean askClear = Boolean.getBoolean(configuration.getAttribute("qvt.debugModel.ATTR_ASK_BEFORE_CLEAR", Boolean.TRUE.toString()));
		}
		processorImpl.setProperty("clearTraces", clearTraces+"");
		
		// abort always throws, so code after each abort call runs only when its check passed.
		String direction = configuration.getAttribute("qvt.debugModel.ATTR_DIRECTION", (String) null);
		if (direction == null) 
			abort("QVT transformation direction unspecified.", null);
		String tracesDir = configuration.getAttribute("qvt.debugModel.ATTR_TRACES_DIR", (String) null);
		IFolder folder = tracesDir!=null
				?ResourcesPlugin.getWorkspace().getRoot().getFolder(new Path(tracesDir))
				:null;
		
		String program = configuration.getAttribute("qvt.debugModel.ATTR_QVT_PROGRAM", (String) null);
		if (program == null) 
			abort("QVT program unspecified.", null);
		IFile qvtIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(program));
		// Refreshed before the exists check so that files changed outside the workspace are seen.
		// A path missing from the workspace may still be a local file path, and is then kept as it
		// stands.
		qvtIFile.refreshLocal(IResource.DEPTH_ZERO, null);
		if (qvtIFile.exists()) {
			program = qvtIFile.getRawLocation().toString();
		} else if (!new File(program).exists()) {
			abort(MessageFormat.format("QVT script {0} does not exist.", new Object[] { qvtIFile.getFullPath().toString() }), null);
		}
	
		// get model URIs
		List<IFile> modelListFiles = new ArrayList<IFile>();
		// One line of the model-list attribute per direction. The single source and target
		// attributes are used only when that list is empty.
		List<List<URI>> modelList = parseModelList(configuration.getAttribute("qvt.debugModel.ATTR_QVT_MODELLIST", (String) null));
		if (modelList.isEmpty()) {
			List<URI> models = parseModels(configuration.getAttribute("qvt.debugModel.ATTR_QVT_MODEL", (String) null));
			if (!models.isEmpty()) modelList.add(models);
			// the target model is optional
			List<URI> targetModels = parseModels(configuration.getAttribute("qvt.debugModel.ATTR_QVT_TARGETMODEL", (String) null));
			if (!targetModels.isEmpty()) modelList.add(targetModels);
		}
		// were there any models?
		if (modelList.isEmpty()) {
			abort("Input model for QVT transformation unspecified.", null);
		}

		// A single model group means one model set serves every direction.
		boolean isInPlaceTransformation = modelList.size() == 1;
		
		List<String> directionList = getDirections(program);
		
		if (directionList == null)
			abort("Cannot parse directions from QVT file!", null);
		
		// Position of the chosen direction among the declared ones; it selects which model group
		// may be cleared. If the direction is not declared, the index is -1, so no group matches.
		int index = directionList.indexOf(direction);
		int i = 0;
		for (List<URI> models : modelList) {
			for (URI modelURI : models) {
				// Only platform URIs are checked, created and collected here; other URIs pass
				// straight to loading.
				if (modelURI.isPlatform()) {
					IFile modelIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(modelURI.toPlatformString(true)));
					modelIFile.refreshLocal(IResource.DEPTH_ZERO, null);
					// in-place transformations can be T->T
					boolean createNew = !isInPlaceTransformation && clearTraces && i==index && !flattenList(modelList,i).contains(modelURI);
					// Missing files are created by saving a resource. For a missing file a save
					// error is left to the exists check below; a target that cannot be recreated
					// aborts, since it would keep its old content.
					if (!modelIFile.exists() || createNew) {
						try {
							Map<String, String> encoding = new HashMap<String, String>();
							encoding.put("ENCODING","UTF-8");
							
							if (createNew) {
								ResourceSet rs = new ResourceSetImpl();
								Resource resource = rs.createResource(modelURI);
								resource.save(encoding);
							} else {
								Resource resource = getResource(modelURI, new ResourceSetImpl());
								resource.save(encoding);
							}
							modelIFile.refreshLocal(IResource.DEPTH_ZERO, null);
						} catch (IOException ex) {
							if (createNew) {
								abort(MessageFormat.format("Model file {0} could not be cleared.", new Object[] { modelIFile.getFullPath().toString() }), ex);
							}
						}				
					}
					if (!modelIFile.exists()) {
						abort(MessageFormat.format("Model file {0} does not exist.", new Object[] { modelIFile.getFullPath().toString() }), null);
					}
					modelListFiles.add(modelIFile);					
				}
			}
			i++;
		}
		
		// set up library registry

		metamodelsResourceSet = new ResourceSetImpl();
		try {
			List<EPackage> packages = MetamodelUtil.registerMetaModels(metamodelsResourceSet);
			for (EPackage p : packages) {
				processorImpl.addMetaModel(p);
			}			
		} catch (IOException ex) {
			abort("Error while registering metamodels", ex);
		}
		
		// read models
		List<List<Resource>> modelResources = new ArrayList<List<Resource>>();
		for (List<URI> models : modelList) {
			List<Resource> resources = getResources(models, metamodelsResourceSet);
			modelResources.add(resources);
		}
		
		if (isInPlaceTransformation) {
			// Example: with one group and three directions, the list becomes [g0, g0, g0], giving
			// each direction the same resources.
			for (int j = 1; j < directionList.size(); j++) {
				modelResources.add(modelResources.get(0));
			}
		}
		
		// The processor expects exactly one resource list per declared direction.
		if (modelResources.size() != directionList.size()) {
			abort((modelResources.size() )+"modelResources",null);
		}

		preExecution((List) modelResources, 
				     tracesDir!=null
				     ?URI.createPlatformResourceURI(tracesDir)
				     :null);
		
		
		processorImpl.setProperty("transformationPath", program);
		String traceAdapterClassName = "de.jalveno.emf.qvt.EMFQvtTraceAdapter";
		// Uses the alternate trace adapter only when its class can be loaded; otherwise the
		// default name stays.
		try {
			Class.forName("de.jalveno.medini.transformandcheck.MediniEMFQvtTraceAdapter");
			traceAdapterClassName = "de.jalveno.medini.transformandcheck.MediniEMFQvtTraceAdapter";
		} catch (ClassNotFoundException e) {}
		processorImpl.setProperty("traceAdapter", traceAdapterClassName);
		
		String random = configuration.getAttribute("qvt.debugModel.ATTR_QVT_RANDOM", (String) null);
		if (random != null)
			processorImpl.setProperty("randomize", random);
		String importRoot;
		File file = new File(program);
		// Imports in the program are resolved relative to its directory.
		importRoot = file.getParent();
		processorImpl.setProperty("importPath", importRoot);
		if (isInPlaceTransformation) {
			processorImpl.setProperty("inPlace", "true");
		}
		
		FileReader ruleset = null;
		try {
			ruleset = new FileReader(program);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String parseUnitURI = null;
		
		// construct and run process
		Set<IResource> resources = new HashSet<IResource>();
		// Model files and the traces folder are passed to QVTProcess together.
		resources.addAll(modelListFiles);
		if (folder!=null)
			resources.add(folder);
		
		QVTProcess process = new QVTProcess(
				"QVT [" + new File(program).getName() + "]",
				launch,
				processorImpl,
				ruleset,
				parseUnitURI,
				direction,
				resources,
				byteStream
				);
		
		// run process in an already opened QVT debugging Eclipse application from within a JUnit test case
		if (mode.equals("debug")) {
			// Debug mode aborts when paidForIt is false, unless the debug UI test bundle is
			// installed.
			Bundle testBundle = Platform.getBundle("de.jalveno.medini.qvt.debug.ui.test");
			boolean executedInDebugUiTestCase = testBundle != null;
			if (paidForIt == false && executedInDebugUiTestCase == false) {
				abort("This function is only available in the registered version!", null);
			} else {
				process.startDebug();	
			}
		} else {
			process.startNonDebug();
		}
	}
	
	/**
	 * Collects the URIs of every group except the one at indexNo, so a file shared with another
	 * direction is not cleared.
	 */
	private List<URI> flattenList(List<List<URI>> list, int indexNo) {
		List<URI> allButIndex = new ArrayList<URI>();
		int currentIndex = 0;
		for (List<URI> l : list) {
			if (currentIndex != indexNo)
				allButIndex.addAll(l);
			
			currentIndex++;
		}
		return allButIndex;
	}

	private List<Resource> getResources(List<URI> models, ResourceSet rs) {
		List<Resource> result = new ArrayList<Resource>();
		for (URI model : models) {
			Resource resource = getResource(model, rs);
			result.add(resource);
		}
		return result;
	}
	
	/**
	 * A value starting with '/' is one workspace path and is not split. Otherwise it is split on
	 * single spaces, and empty pieces are skipped. Each piece becomes a file URI, or a plain URI
	 * if that conversion throws.
	 */
	private List<URI> parseModels(String models) {
		List<URI> result = new ArrayList<URI>();
		if (models == null || models.equals("")) return result;
		if (models.charAt(0) == '/') {
			// models is a resource path relative to the workspace
			URI resourceURI = URI.createPlatformResourceURI(models,true);
			result.add(resourceURI);
		} else {
			String[] split = models.split(" ");
			for (String item : split) {
				if (!item.equals("")) {
					URI modelURI;
					try {
						modelURI = URI.createFileURI(item);
					} catch (Exception ex) {
						modelURI = URI.createURI(item);
					}
					result.add(modelURI);
				}
			}
		}
		return result;
	}
	
	/**
	 * Each trimmed line becomes one group. A blank line still adds an empty group, which counts
	 * toward the direction total.
	 */
	private List<List<URI>> parseModelList(String modelList) {
		List<List<URI>> result = new ArrayList<List<URI>>();
		if (modelList == null || modelList.equals("")) return result;
		String[] split = modelList.split("\n");
		for (String list : split) {
			List<URI> parseModels = parseModels(list.trim());
			result.add(parseModels);
		}
		return result;
	}
	
	private void abort(String message, Throwable exception) throws CoreException{
		throw new CoreException(new Status(
				IStatus.ERROR,
				"de.jalveno.medini.qvt.ui",
				0, /* status code */
				message,
				exception
		));
	}	
}
