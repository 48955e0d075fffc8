package com.belvidex.poseidon;

import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.StartupsLeftSynchronizer;
import com.belvidex.anvil.ui.PoseidonLicenseChecker;
import com.belvidex.poseidon.dsl.DSLPackage;
import com.belvidex.poseidon.repobrowser.RepositoryBrowserResourceBundle;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.poseidon.repositorybase.UMLSubjectRepository;
import com.belvidex.poseidon.swingx.menu.MainMenuResourceBundle;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;

/**
 * The program's start: the licence gate, then the UML model named on the command line in the main
 * window.
 * <p>
 * Usage: Poseidon MODEL.uml
 */
public class Poseidon
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: Poseidon MODEL.uml");
			System.exit(2);
		}
		MainWindow window = start(new File(args[0]));
		if (window == null)
		{
			System.exit(1);
		}
		window.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Passes the licence gate, reads the model and shows it in the main window.
	 *
	 * @return the shown window, or null when the licence manager doesn't let the program start
	 */
	public static MainWindow start(File modelFile) throws Exception
	{
		if (!passLicenceGate())
		{
			return null;
		}
		RepositoryBrowserResourceBundle.add();
		MainMenuResourceBundle.add();

		ResourceSet resourceSet = load(modelFile);
		final SubjectRepositoryFacet repository = new UMLSubjectRepository(resourceSet.getResources().get(0));
		GlobalSubjectRepository.repository = repository;

		final Element top = (Element) resourceSet.getResources().get(0).getContents().get(0);
		final MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				window[0] = new MainWindow(repository, top, new MainToolCoordinator());
				window[0].setVisible(true);
			}
		});
		return window[0];
	}

	/**
	 * The licence gate: the licence manager shows where the keys call for it. The program goes on
	 * with a valid key, or without one as the CE edition, whose start the licence manager allows.
	 * Each start uses up one of the startups left.
	 */
	static boolean passLicenceGate() throws LicenseException
	{
		PoseidonLicenseChecker checker = PoseidonLicenseChecker.create();
		boolean licensed = checker.checkLicenseKeys();
		ProductImpl product = checker.getProduct();
		if (!licensed && !ProductEditionImpl.CE.equals(product.getEdition()))
		{
			return false;
		}
		StartupsLeftSynchronizer.decreaseStartpsLeft(product);
		return true;
	}

	/**
	 * Reads a .uml file into a resource set of its own.
	 */
	static ResourceSet load(File modelFile) throws IOException
	{
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getPackageRegistry().put(UMLPackage.eNS_URI, UMLPackage.eINSTANCE);
		resourceSet.getPackageRegistry().put(DSLPackage.eNS_URI, DSLPackage.eINSTANCE);
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(UMLResource.FILE_EXTENSION, UMLResource.Factory.INSTANCE);
		Resource resource = resourceSet.getResource(URI.createFileURI(modelFile.getAbsolutePath()), true);
		if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof Element))
		{
			throw new IOException("no UML model in " + modelFile);
		}
		return resourceSet;
	}
}
