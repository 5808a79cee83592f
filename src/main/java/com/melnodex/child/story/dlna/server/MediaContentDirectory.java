/*
 * Content directory service that answers every browse request, whatever object, flag, range or
 * sort is asked for, with an empty DIDL-Lite document. Search requests are passed unchanged to the
 * Cling base class.
 */
package com.melnodex.child.story.dlna.server;

import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

public class MediaContentDirectory extends AbstractContentDirectoryService {

    /**
     * The parser renders an empty DIDLContent, and the result reports 0 items returned and 0 total
     * matches. If generation throws, the stack trace is printed and null is returned instead of a
     * ContentDirectoryException.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag flag, String filter, long firstResult,
                               long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        DIDLContent content = new DIDLContent();
        DIDLParser didlParser = new DIDLParser();
        String result;
        try {
            result = didlParser.generate(content);
            return new BrowseResult(result, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BrowseResult search(String containerId, String searchCriteria,
                               String filter, long firstResult, long maxResults,
                               SortCriterion[] orderBy) throws ContentDirectoryException {
        return super.search(containerId, searchCriteria, filter, firstResult, maxResults, orderBy);
    }

}
