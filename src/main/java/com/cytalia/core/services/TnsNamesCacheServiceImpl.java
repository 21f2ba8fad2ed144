/*
 * Wraps a backing TNS data service with a time-limited in-memory cache. The cache holds the full
 * item list, lookup maps by id and by code, and two pre-rendered tnsnames.ora texts, one per
 * line-ending style. Cached reads call ensureCache, which reloads everything from findAll once
 * more than CACHE_DURATION ms have passed since lastUpdate, and enriches each item with JDBC
 * strings through fillJdbc. With useCache false, reads go straight to the backing service.
 * clearCache zeroes lastUpdate so the next cached read reloads, and updateRemoteTnsNamesFile calls
 * it before running the external script.
 */
package com.cytalia.core.services;

import com.cytalia.core.Utils;
import com.cytalia.core.domain.TnsFilter;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsItemListResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.taskdefs.Execute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Caching RW tns service
 *
 * Decorator for actual data access service. Adds caching mechanism, convenience methods
 */
@Service
public class TnsNamesCacheServiceImpl extends AbstractService implements ITnsNamesCacheService {
    final static Logger logger = LoggerFactory.getLogger(TnsNamesCacheServiceImpl.class);
    // tns items cache duration, msec
    long CACHE_DURATION = 1000 * 10;
    /**
     * Time in ms of the last reload; zero makes the next ensureCache reload, because any current
     * time minus zero exceeds the 10000 ms duration.
     */
    long lastUpdate = 0;


    /**
     * Backing source queried by findAll on each cache reload, and directly by every read made with
     * useCache false.
     */
    @Autowired(required = true)
    @Qualifier("tnsNamesService")
    ITnsNamesService tnsNamesService;

    /**
     * Builds the JDBC and LDAP JDBC strings, converts raw values and supplies the user message.
     */
    @Autowired(required = true)
    @Qualifier("tnsToolsService")
    ITnsToolsService tnsToolsService;

    // cached tns items list
    TnsItemListResult tnsItemsCachedList;

    // cached tns items map
    Map<String, TnsItem> tnsItemByCodeMap;
    // tns items map
    Map<String, TnsItem> tnsItemByIdMap;

    // tnsnames.ora text
    String fileData = null;
    /**
     * Same text as fileData rendered with Linux line ends; both are rebuilt together in
     * ensureCache and nulled together by clearCache.
     */
    String fileDataLinux = null;


    String ldapServerUrl;
    /**
     * Trimmed comma-separated parts of ldapServerUrl, passed to every fillJdbc call; it keeps its
     * previous value (null at start) when the URL is set to null.
     */
    private String[] ldapServerUrlArray;


    // path to the update script
    String updateScriptPath;


    @Override
    public String getLdapServerUrl() {
        return ldapServerUrl;
    }

    @Override
    public void setLdapServerUrl(String ldapServerUrl) {
        this.ldapServerUrl = ldapServerUrl;
        // Parsed immediately so later fillJdbc calls see the new servers; items already cached
        // keep their old LDAP JDBC strings until the next reload.
        parseLdapServerUrl();
    }

    @Override
    public String getUpdateScriptPath() {
        return updateScriptPath;
    }

    @Override
    public void setUpdateScriptPath(String updateScriptPath) {
        this.updateScriptPath = updateScriptPath;
    }

    @Override
    public synchronized String getFileData(boolean useCache, boolean linuxEol) {
        String ret;
        if (useCache) {
            ensureCache();
            ret = linuxEol ? fileDataLinux : fileData;
        } else {
            // Uncached text is rendered from a fresh findAll without fillJdbc, since the text uses
            // only id, value and comment.
            ret = getFileDataNoCache(tnsNamesService.findAll(), linuxEol);
        }

        return ret;
    }

    @Override
    public synchronized void clearCache() {
        // Zero rather than the current time forces a reload on the next cached read; the maps and
        // list stay in place until then.
        lastUpdate = 0;
        fileData = null;
        fileDataLinux = null;
    }

    /**
     * Renders each item as its comment block (or a lone "#"), then an "ID=" line, then the
     * upper-cased value with normalised line ends and a blank line. For example, id "db1.example"
     * with no comment gives "#", "DB1.EXAMPLE=", the value, "".
     */
    private String getFileDataNoCache(TnsItemListResult tnsItemListResult, boolean linuxEol) {

        StringBuilder sb = new StringBuilder();

        for (TnsItem tnsItem : tnsItemListResult.getList()) {
            if (tnsItem.getComment() != null && tnsItem.getComment().length() > 0) {
                fillComment(tnsItem.getComment(), sb, linuxEol);
            } else {
                sb.append("#").append(Utils.eol(linuxEol));
            }

            sb.append(tnsItem.getId().toUpperCase()).append("=").append(Utils.eol(linuxEol));
            sb.append(Utils.fixLineEnds(tnsItem.getValue().toUpperCase(), linuxEol)).append(Utils.eol(linuxEol))
                    .append(Utils.eol(linuxEol));
        }
        // Set by the backing service when it truncated the list, so readers of the file see the
        // notice.
        if (tnsItemListResult.isLimited()) {
            sb.append("# SORRY, THIS LIST HAD TO BE MADE SHORTER!").append(Utils.eol(linuxEol)).append(Utils.eol(linuxEol));
        }

        return sb.toString();
    }

    @Override
    public String getRawConnectString(String id, String code) {

        // Always read through the cache; null when neither the id nor the code matches.
        TnsItem tnsItem = getTnsItem(id, code, true);
        if (tnsItem == null) return null;

        return tnsToolsService.convertTnsValue(tnsItem.getValue());
    }

    @Override
    public String getJdbcConnectString(String id, String code) {

        TnsItem tnsItem = getTnsItem(id, code, true);
        if (tnsItem == null) return null;

        return tnsItem.getJdbcValue();
    }

    @Override
    public String getJdbcWithLdapConnectString(String id, String code) {

        TnsItem tnsItem = getTnsItem(id, code, true);
        if (tnsItem == null) return null;

        return tnsItem.getJdbcLdapValue();
    }

    @Override
    public TnsItem getTnsItem(String id, String code, boolean useCache) {
        if (useCache) {
            ensureCache();
        }

        TnsItem tnsItem = null;

        id = id == null ? null : id.trim().toLowerCase();
        code = code == null ? null : code.trim().toUpperCase();

        if (id != null) {
            // Cached items already carry JDBC strings; items fetched directly bypass ensureCache,
            // so they are filled here.
            if (useCache)
                tnsItem = tnsItemByIdMap.get(id);
            else {
                tnsItem = tnsNamesService.findById(id);
                if (tnsItem != null)
                    fillJdbc(tnsItem);
            }
        } else if (code != null) {
            if (useCache)
                tnsItem = tnsItemByCodeMap.get(code);
            else {
                tnsItem = tnsNamesService.findByCode(code);
                if (tnsItem != null)
                    fillJdbc(tnsItem);
            }
        }

        return tnsItem;
    }

    @Override
    public TnsItemListResult getTnsItemList(TnsFilter filter, boolean useCache) {

        // Flags and list are copied into a new result, so replacing its list with the filtered one
        // leaves the cached result unchanged; with no filter the returned list is the cached list
        // itself.
        TnsItemListResult tnsItemListResult = new TnsItemListResult();

        if (filter != null && filter.isRequestUserMessage())
            tnsItemListResult.setUserMessage(tnsToolsService.getUserMessage());

        if (useCache) {
            ensureCache();

            tnsItemListResult.setLimited(tnsItemsCachedList.isLimited());
            tnsItemListResult.setTotalCount(tnsItemsCachedList.getTotalCount());
            tnsItemListResult.setList(tnsItemsCachedList.getList());
        } else {
            TnsItemListResult allResult = tnsNamesService.findAll();
            tnsItemListResult.setLimited(allResult.isLimited());
            tnsItemListResult.setTotalCount(allResult.getTotalCount());
            tnsItemListResult.setList(allResult.getList());

            for (TnsItem tnsItem : tnsItemListResult.getList()) {
                fillJdbc(tnsItem);
            }
        }

        // apply filtering
        tnsItemListResult.setList(getFilteredList(tnsItemListResult.getList(), filter));

        return tnsItemListResult;
    }

    /**
     * Matches case-insensitively against id, value or comment. A filter without * or ? becomes a
     * contains search, so "prod" turns into "*prod*" and matches "db_prod.x", while "prod*" only
     * matches text starting with prod. An empty filter or list returns the input list as is.
     */
    List<TnsItem> getFilteredList(List<TnsItem> tnsItemList, TnsFilter filter) {

        // no filtering needed
        if (filter == null || filter.getCode() == null || filter.getCode().trim().length() == 0
                || tnsItemList.isEmpty())
            return tnsItemList;

        List<TnsItem> retVal = new ArrayList<TnsItem>();

        String userFilter = filter.getCode();

        // only prepend asterisk (as "contains" search) if user did not specify his own wildcards
        if (userFilter.indexOf('*') == -1 && userFilter.indexOf('?') == -1)
            userFilter = "*" + filter.getCode() + "*";

        for (TnsItem tnsItem : tnsItemList) {
            // && binds tighter than ||, so each null check guards only its own match.
            if (FilenameUtils.wildcardMatch(tnsItem.getId(), userFilter, IOCase.INSENSITIVE)
                    || tnsItem.getValue() != null
                    && FilenameUtils.wildcardMatch(tnsItem.getValue(), userFilter, IOCase.INSENSITIVE)
                    || tnsItem.getComment() != null
                    && FilenameUtils.wildcardMatch(tnsItem.getComment(), userFilter, IOCase.INSENSITIVE))
                retVal.add(tnsItem);
        }

        return retVal;
    }

    /**
     * Prefixes "# " to every line not already starting with "#" so multi-line comments stay
     * comments in the file; "main db\n#old" gives "# main db" and "#old".
     */
    private void fillComment(String comment, StringBuilder sb, boolean linuxEol) {
        BufferedReader reader = null;

        String currentLine = null;
        try {
            reader = new BufferedReader(new StringReader(comment));

            while ((currentLine = reader.readLine()) != null) {
                if (!currentLine.startsWith("#"))
                    sb.append("# ");

                sb.append(currentLine).append(Utils.eol(linuxEol));

            }
        } catch (Exception ex) {
            sb.append(ex.getMessage());
        } finally {
            IOUtils.closeQuietly(reader);
        }

    }

    @Override
    public boolean updateRemoteTnsNamesFile() {

        // Without a script path the cache is left untouched.
        if (updateScriptPath == null) {
            logger.info("No update script specified, no post script executed.");
            return false;
        }

        File file = new File(updateScriptPath);

        Execute execute = new Execute();
        // The script runs with its own directory as the working directory.
        execute.setWorkingDirectory(file.getParentFile());

        execute.setCommandline(new String[]{file.getAbsolutePath()});

        // Cleared before running, so the next read reloads even if the script fails.
        clearCache();

        try {
            int exitCode = execute.execute();
            if (Execute.isFailure(exitCode)) {
                logger.error("Cannot update tnsnames.ora file, update script exit code: {}", exitCode);
                return false;
            }
            logger.info("Update script has been executed.");
            return true;
        } catch (Exception e) {
            logger.error("Cannot update tnsnames.ora file: " + e.getMessage());
            return false;
        }
    }

    /**
     * New maps are filled in locals and assigned at the end, so a map reference read from the
     * fields is never half-filled. Duplicate ids or codes keep the later item.
     */
    private synchronized void ensureCache() {
        long currentTimeMsec = System.currentTimeMillis();

        // cache timeout expired - load list again
        if (currentTimeMsec - lastUpdate > CACHE_DURATION) {
            tnsItemsCachedList = tnsNamesService.findAll();

            Map<String, TnsItem> tmpCodeMap = new HashMap<>();
            Map<String, TnsItem> tmpIdMap = new HashMap<>();

            for (TnsItem tnsItem : tnsItemsCachedList.getList()) {
                fillJdbc(tnsItem);
                tmpCodeMap.put(tnsItem.getCode().toUpperCase(), tnsItem);
                tmpIdMap.put(tnsItem.getId().toLowerCase(), tnsItem);
            }
            this.tnsItemByCodeMap = tmpCodeMap;
            this.tnsItemByIdMap = tmpIdMap;

            fileData = getFileDataNoCache(tnsItemsCachedList, false);
            fileDataLinux = getFileDataNoCache(tnsItemsCachedList, true);

            // Stamped only after every step succeeds; if findAll throws, lastUpdate is unchanged
            // and the next call retries.
            lastUpdate = currentTimeMsec;
        }
    }

    /**
     * Mutates the item in place, and cached items are the same objects handed out to callers.
     */
    private void fillJdbc(TnsItem item) {
        item.setJdbcValue(tnsToolsService.getJdbcConnectString(item));
        item.setJdbcLdapValue(tnsToolsService.getJdbcWithLdapConnectString(item, ldapServerUrlArray));
    }

    private void parseLdapServerUrl() {
        String url = getLdapServerUrl();
        if (url == null) return;

        // String.split drops trailing empty parts, so "a,b," gives two URLs.
        this.ldapServerUrlArray = url.split(",");
        for (int i = 0; i < this.ldapServerUrlArray.length; i++) {
            this.ldapServerUrlArray[i] = this.ldapServerUrlArray[i].trim();
        }
    }
}
