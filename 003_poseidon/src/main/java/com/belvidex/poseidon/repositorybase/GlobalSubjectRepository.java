/*
 * Static holder for the shared repository and new-file placeholder name.
 */
package com.belvidex.poseidon.repositorybase;

public class GlobalSubjectRepository {

	public static SubjectRepositoryFacet repository = null;
    public static String NEW_FILE_NAME = "*new*"; //$NON-NLS-1$
}
