/*
 * Reads a whisperplay XML resource declared by an app package and turns each service element in it
 * into a ServiceDescription. parse walks a fixed nesting: whisperplay, then services, then
 * service, then one child tag per setting. For each service it fills a ServiceSpec, seeded with
 * the context and package name, before building the description. Unknown elements are logged and
 * skipped with skipElement, and values that do not parse are logged and dropped. Results
 * accumulate in serviceList across parse calls, while packageName and serviceIds are reset by each
 * call.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import app.discovery.AccessLevel;
import app.discovery.BitFlag;
import app.discovery.EncryptionType;

import core.ServiceRegistry;

import model.ServiceSpec;

import transport2.Logger;

import util.ViewFinder;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class WhisperlinkConfigParser {

    public final Context context;
    public final ServiceRegistry serviceRegistry;

    /**
     * Gets one entry per service element, in parse order, and null for a service with no sid. It
     * is only appended to, so repeated parse calls make it grow.
     */
    public LinkedList serviceList = new LinkedList();
    public LinkedList pendingList = new LinkedList();
    public String packageName;			// name of the package that service belongs to
    public String serviceIds; //ids of all parsed services, each followed by ", "

    // Packages for which the found services are not logged
    public final List<String> knownPackages = Arrays.asList("netflix", "hulu", "youtube", "facebook");

    public WhisperlinkConfigParser(final Context context, final ServiceRegistry serviceRegistry)
    {
        this.context = context;
        this.serviceRegistry = serviceRegistry;
    }

    /**
     * Counts nesting so the whole subtree of the element the parser is on, including its end tag,
     * is consumed; a truncated document makes next throw.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must sit on a start tag. Trace for <a><b/></a>: depth starts at 1, <b> makes
        // it 2, </b> makes it 1 and </a> makes it 0. The parser is left on </a>, so the caller's
        // next() moves past it.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            int next = parser.next();
            if (next == XmlPullParser.START_TAG) {
                depth++;
            } else if (next == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    public void parse(XmlResourceParser parser, String packageName) throws Resources.NotFoundException, PackageManager.NameNotFoundException, XmlPullParserException, IOException {

        this.packageName = packageName;

        // This first event is discarded unchecked. The root whisperplay start tag must be the
        // event right after it, or nothing is parsed.
        parser.next();
        // Reset per call so the log lists only this resource's ids.
        serviceIds = "";
        int eventType = parser.next();
        if(eventType == XmlPullParser.START_TAG && parser.getName().equals("whisperplay")) //start of whisperplay
        {
            // Walks the children of whisperplay. The loop stops at the first event that is not a
            // start tag, and that event is the one the end-tag check below inspects.
            while((eventType = parser.next()) == XmlPullParser.START_TAG)
            {
                if(parser.getName().equals("services")) //start of service
                {
                    // Each pass handles one service element. The loop stops at the services end
                    // tag, or at a start tag not named service, leaving the parser on that tag for
                    // the outer loop's next().
                    while((eventType = parser.next()) == XmlPullParser.START_TAG && parser.getName().equals("service"))
                    {
                        LinkedList service = serviceList;
                        ServiceSpec builder = new ServiceSpec();
                        builder.context = context;
                        builder.packageName = this.packageName;

                        // Each pass reads one setting child. nextText leaves the parser on that
                        // child's end tag, so the next() here moves to the following sibling or to
                        // the service end tag, which ends the loop. Repeated sid, startAction,
                        // startService, version or appData tags overwrite the earlier value, while
                        // accessLevel, security and flag values are appended.
                        while (parser.next() == XmlPullParser.START_TAG) {
                            String tag = parser.getName();
                            if (tag.equals("sid")) {
                                builder.sid = parser.nextText();
                            } else if (tag.equals("accessLevel")) {
                                AccessLevel level = AccessLevel.fromString(parser.nextText());
                                if (level != null) {
                                    ((List) builder.accessLevels).add(level);
                                } else {
                                    Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Access Level Not Parsed", null);
                                }
                            } else if (tag.equals("accessLevels")) {
                                // Every child of accessLevels is read as a level, whatever its tag
                                // name. The loop ends on the accessLevels end tag.
                                while (parser.next() == XmlPullParser.START_TAG) {
                                    AccessLevel level = AccessLevel.fromString(parser.nextText());
                                    if (level != null) {
                                        ((List) builder.accessLevels).add(level);
                                    } else {
                                        Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Access Level Not Parsed", null);
                                    }
                                }
                            } else if (tag.equals("security")) {
                                EncryptionType security = EncryptionType.fromString(parser.nextText());
                                if (security != null) {
                                    ((List) builder.securities).add(security);
                                } else {
                                    Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Security Level Not Parsed", null);
                                }
                            } else if (tag.equals("securities")) {
                                // Same pattern as accessLevels: the text of each child, whatever
                                // its tag, becomes one EncryptionType or a logged error.
                                while (parser.next() == XmlPullParser.START_TAG) {
                                    EncryptionType security = EncryptionType.fromString(parser.nextText());
                                    if (security != null) {
                                        ((List) builder.securities).add(security);
                                    } else {
                                        Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Security Level Not Parsed", null);
                                    }
                                }
                            } else if (tag.equals("startAction")) {
                                builder.startAction = parser.nextText();
                            } else if (tag.equals("startService")) {
                                builder.startService = parser.nextText();
                            } else if (tag.equals("flags")) {
                                while (parser.next() == XmlPullParser.START_TAG) {
                                    String value = parser.nextText();
                                    BitFlag flag;
                                    // Names must match exactly, including case. A value such as
                                    // high_bandwidth falls through to null and is logged and
                                    // skipped.
                                    if ("EMPTY_FLAGS".equals(value)) {
                                        flag = BitFlag.EMPTY_FLAGS;
                                    } else if ("REQUIRE_DEVICE_CONN_INFO".equals(value)) {
                                        flag = BitFlag.REQUIRE_DEVICE_CONN_INFO;
                                    } else if ("REQUIRE_DEVICE".equals(value)) {
                                        flag = BitFlag.REQUIRE_DEVICE;
                                    } else if ("CONNECTABLE_WHILE_SLEEPING".equals(value)) {
                                        flag = BitFlag.CONNECTABLE_WHILE_SLEEPING;
                                    } else if ("REQUIRE_SYMMETRIC_DISCOVERY".equals(value)) {
                                        flag = BitFlag.REQUIRE_SYMMETRIC_DISCOVERY;
                                    } else if ("HIGH_BANDWIDTH".equals(value)) {
                                        flag = BitFlag.HIGH_BANDWIDTH;
                                    } else {
                                        flag = null;
                                    }
                                    if (flag != null) {
                                        ((List) builder.flags).add(flag);
                                    } else {
                                        Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Security Level Not Parsed", null);
                                    }
                                }
                            } else if (tag.equals("version")) {
                                String value = parser.nextText();
                                try {
                                    // Short.valueOf rejects text that is not a decimal number and
                                    // values outside -32768 to 32767. So "40000" is logged and
                                    // leaves version as it was: null, unless an earlier version
                                    // tag set it.
                                    builder.version = Short.valueOf(value);
                                } catch (NumberFormatException ex) {
                                    Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Version Level Not Parsed:" + value, null);
                                }
                            } else if (tag.equals("appData")) {
                                builder.appData = parser.nextText();
                            } else {
                                // An unknown tag is logged and its whole content, including its
                                // end tag, is consumed.
                                Logger.error("WhisperlinkConfig", "Imparseable Tag " + tag, null);
                                skipElement(parser);
                            }
                        }

                        ServiceDescription description;
                        // A service with no sid still adds an entry, null, so positions in
                        // serviceList line up with service elements.
                        if (ViewFinder.isEmpty((String) builder.sid)) {
                            Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, Service ID must be specified", null);
                            description = null;
                        } else {
                            // For sids a and b this builds "a, b, ".
                            serviceIds += builder.sid + ", ";
                            description = new ServiceDescription(builder);
                        }
                        service.add(description);
                    }
                }
                else
                {
                    // skip the whole unknown element
                    skipElement(parser);
                }
            }

            boolean found = false;
            // Case-insensitive substring test against knownPackages. A package name containing any
            // listed word anywhere suppresses the log line; the parsed services are kept either
            // way.
            for (final String name : knownPackages) {
                if (packageName.toLowerCase().contains(name.toLowerCase())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Logger.info("WhisperlinkConfig", "Found services: " + serviceIds + " for package: " + packageName, null);
            }

            // check end tag
            if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("whisperplay")){
                // Reached when the event that ended the child loop is not the whisperplay end tag.
                // Services already appended to serviceList stay there.
                Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, aborting", null);
                parser.close();
                return;
            }
        }
        else
        {
            // The root was not a whisperplay start tag, so serviceList is unchanged.
            Logger.error("WhisperlinkConfig", "Invalid Whisperplay XML, aborting", null);
            return;
        }

        parser.close();
    }

  
}
