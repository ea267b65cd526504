/*
 * Reads an XACML policy with an XML pull parser and keeps four results: the policy id, the
 * resource values of the policy-level Target, the requestor attributes of a Rule's Target, and
 * that rule's effect. parse drives a recursive descent in which parseXML hands each Target or Rule
 * child to a chain of readers (AnyOf, AllOf, Match) and skip consumes every other subtree. Read
 * and create access come from the API attribute of a rule match; flags record it during parsing
 * and the accessors check it again against the requestor map. The getters only return state left
 * by the last parse call.
 */
package com.intel.context.service.accesspolicy;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This XACML parser parses three criteria of XACML (role/subject, URI or action/resource, and the permission)
 */
public class XACMLParser{

    /**
     * Short keys of the requestor map; convertToSingleKey turns a Category/AttributeId pair into
     * one of them, and pairs mapped to UNKNOWN are kept out of the map.
     */
    public static final String PARSE_KEY_APPLICATION = "requesterApplication";
    public static final String PARSE_KEY_OWNER = "OWNER";
    public static final String PARSE_KEY_USER = "USER";
    public static final String PARSE_KEY_API = "API";
    public static final String PARSE_KEY_CERTIFICATE = "CERTIFICATE";
    public static final String PARSE_KEY_CONTEXT_IDENTIFIER = "IDENTIFIER";
    public static final String PARSE_KEY_UNKNOWN = "UNKNOWN";
    
    /**
     * API values in rule matches: SUBSCRIPTION grants read access and HISTORICAL grants create
     * access.
     */
    private static final String API_SUBSCRIPTION = "SUBSCRIPTION";
    private static final String API_HISTORICAL = "HISTORICAL";

    /**
     * Stays empty until a Rule is read, so isPermit returns false for a policy with no Rule.
     */
    private String effect = "";
    private String policyId = "";
    /**
     * Null until a policy-level Target is read.
     */
    private List<String> targets = null;
    /**
     * Null until a Rule holding a Target is read; hasReadAccess and hasCreateAccess look up the
     * API key in it.
     */
    private Map<String, String> requestor = null;
    
    private boolean readAccess = false;
    private boolean createAccess = false;

    public void parse(String XACML) throws XmlPullParserException, IOException {
        // Only the two access flags are reset here; policyId, targets, requestor and effect keep
        // the previous document's values unless the new document sets them again.
        this.readAccess = false;
        this.createAccess = false;

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // getBytes uses the platform default charset, and the null encoding lets the parser work
        // out the encoding from the input.
        parser.setInput(new ByteArrayInputStream(XACML.getBytes()), null);
        // nextTag skips the prolog and whitespace so parseXML starts on the root element, which
        // must be Policy or require throws.
        parser.nextTag();
        parseXML(parser);
    }

    public boolean isPermit() {
        return this.effect.equals("Permit");
    }

    public String getPolicyId() {
        return this.policyId;
    }

    public List<String> getTargets() {
        return this.targets;
    }

    public Map<String, String> getRequestor() {
        return this.requestor;
    }
    
    /**
     * Worked case: a Match whose AttributeDesignator comes before its AttributeValue leaves
     * readAccess false, because val is still empty when the key is checked, yet the requestor map
     * then holds API mapped to SUBSCRIPTION and this fallback returns true.
     */
    public boolean hasReadAccess() {
    	boolean ret = this.readAccess;
    	if (!ret) {
    		String api = this.requestor.get(XACMLParser.PARSE_KEY_API);
    		if (api != null) {
    			ret = api.equals(XACMLParser.API_SUBSCRIPTION);
    		}
    	}
    	return ret;
    }

    /**
     * Same fallback as hasReadAccess, with HISTORICAL granting create access.
     */
    public boolean hasCreateAccess() {
    	boolean ret = this.createAccess;
    	if (!ret) {
    		String api = this.requestor.get(XACMLParser.PARSE_KEY_API);
    		if (api != null) {
    			ret = api.equals(XACMLParser.API_HISTORICAL);
    		}
    	}
    	return ret;
    }

    private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Policy");
        this.policyId = parser.getAttributeValue(null, "PolicyId");

        // Walks the direct children of Policy; each handled child returns with the parser on its
        // own END_TAG, so the END_TAG that ends this loop is the one of Policy. When several
        // Target or Rule children appear, the last one read wins.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Target")) {
                this.targets = readTarget(parser);
                continue;
            }
            if (name.equals("Rule")) {
                this.requestor = readRule(parser);
                continue;
            }
            skip(parser);
        }
    }

    /**
     * Consumes a whole subtree by counting depth and leaves the parser on the element's END_TAG.
     * Example: for <a><b/></a> starting on a, depth goes 1, then 2 at the start of b, 1 at its
     * end, 0 at the end of a.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the values of the last AnyOf in the Target, or null when it has none.
     */
    private ArrayList<String> readTarget(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Target");
        ArrayList<String> list = null;

        while (parser.next() != XmlPullParser.END_TAG) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
        		continue;
        	}
        	String name = parser.getName();
        	if (name.equals("AnyOf")) {
        		list = readAnyOf(parser);
        		continue;
        	}
        	skip(parser);
        }
        return list;
    }

    private ArrayList<String> readAnyOf(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "AnyOf");
        ArrayList<String> list = new ArrayList<String>();

        while (parser.next() != XmlPullParser.END_TAG) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("AllOf")) {
				String res = readAllOf(parser);
				// Each AllOf contributes one value; repeats are dropped and first-seen order is
				// kept.
				if (!list.contains(res)) {
					list.add(res);
				}
				continue;
			}
			skip(parser);
			name = parser.getName();
		}
		return list;
	}

	/**
	 * When an AllOf has several Match children only the last value is kept; null when it has none.
	 */
	private String readAllOf(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "AllOf");
		String value = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("Match")) {
				value = readMatch(parser);
				continue;
			}
			skip(parser);
		}
		return value;
	}

	private String readMatch(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Match");
		String value = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("AttributeValue")) {
				value = readResourceURI(parser);
				continue;
			}
			if (name.equals("AttributeDesignator")) {
				// Policy-level matches must designate the resource context-id attribute; any other
				// designator, an unknown pair included, aborts parsing with a RuntimeException.
				if (!readAttributeDesignator(parser).equals(PARSE_KEY_CONTEXT_IDENTIFIER)) {
					throw new RuntimeException("Invalid policy");
				}
				continue;
			}
			skip(parser);
		}

		return value;
	}

	private String readResourceURI(XmlPullParser parser) throws IOException, XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, null, "AttributeValue");
		String resource = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "AttributeValue");
		return resource;
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// With text content, next lands on TEXT and nextTag moves to the closing tag; for an empty
		// element next already returns END_TAG, so an empty string comes back. Either way the
		// parser ends on the closing tag, which the require in readResourceURI relies on.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Returns the requestor map of the Rule's last Target, or null when the Rule has none.
	 */
	private HashMap<String,String> readRule(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Rule");

		HashMap<String,String> map = null;
		// The effect comes from the Rule element itself, so it is set even when the Rule has no
		// Target.
		this.effect = parser.getAttributeValue(null,"Effect");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Target")) {
				map = readTargetOfRules(parser);
				continue;
			}
			skip(parser);
		}
		return map;
	}

	private HashMap<String,String> readTargetOfRules(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Target");

		HashMap<String,String> map = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("AnyOf")) {
				map = readAnyOfRule(parser);
				continue;
			}
			skip(parser);
		}
		return map;
	}

	private HashMap<String,String> readAnyOfRule(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "AnyOf");

		HashMap<String,String> map = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("AllOf")) {
				map = readAllOfRule(parser);
				continue;
			}
			skip(parser);
			name = parser.getName();
		}
		return map;
	}

	private HashMap<String,String> readAllOfRule(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "AllOf");
		HashMap<String,String> value = new HashMap<String,String>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("Match")) {
				// Merges every Match of the AllOf; a later Match with the same key overwrites an
				// earlier one.
				value.putAll(readMatchOfRule(parser));
				continue;
			}
			skip(parser);
		}
		return value;
	}

	private HashMap<String,String> readMatchOfRule(XmlPullParser parser) throws XmlPullParserException, IOException {

		parser.require(XmlPullParser.START_TAG, null, "Match");
		HashMap<String,String> value = new HashMap<String,String>();
		String key = "", val = "";
		
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("AttributeValue")) {
				val = readResourceURI(parser);
				continue;
			}

			if (name.equals("AttributeDesignator")) {

				// val is checked as it stands when the designator is read, so the access flags are
				// set only when AttributeValue precedes AttributeDesignator inside the Match.
				key = readAttributeDesignator(parser);
				
				if(key.equals(PARSE_KEY_API)) { //The API value decides whether read or create access is granted.
					if (val.equals(API_SUBSCRIPTION)) {
						this.readAccess = true;
					} else if (val.equals(API_HISTORICAL)) {
						this.createAccess = true;
					}
				}
				continue;
			}
			skip(parser);
		}

		// Pairs that convertToSingleKey does not recognise add nothing, leaving an empty map to
		// merge.
		if(!key.equals(PARSE_KEY_UNKNOWN))value.put(key,val);
		
		return value;
	}

	/**
	 * Example: the access-subject category with the subject-id attribute gives USER, while the
	 * codebase category with the same subject-id gives requesterApplication; only the exact pairs
	 * below are recognised and anything else gives UNKNOWN.
	 */
	private String convertToSingleKey(String category, String attributeId) {

		if (category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject")
				&&  attributeId.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id"))
			return PARSE_KEY_USER;

		if (category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase")
				&& attributeId.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id"))
			return PARSE_KEY_APPLICATION;

		if (category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:action")
				&& attributeId.equals("urn:oasis:names:tc:xacml:1.0:action:action-id"))
			return PARSE_KEY_API;

		if (category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource")
				&& attributeId.equals("urn:intel:cac:4.0:resource:owner-id"))
			return PARSE_KEY_OWNER;

		if (category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase")
				&& attributeId.equals("urn:intel:cac:4.0:signature:X509Certificate"))
			return PARSE_KEY_CERTIFICATE;

		if (category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource")
				&& attributeId.equals("urn:intel:cac:4.0:resource:context-id"))
			return PARSE_KEY_CONTEXT_IDENTIFIER;

		return PARSE_KEY_UNKNOWN;
    }

    private String readAttributeDesignator(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "AttributeDesignator");
        String category = parser.getAttributeValue(null, "Category");
        String attributeId = parser.getAttributeValue(null, "AttributeId");
        String code = convertToSingleKey(category, attributeId);
        // Both attributes are read from the start tag before advancing; nextTag then moves to the
        // designator's END_TAG and throws if the element holds anything but whitespace.
        parser.nextTag();
        return code;
    }

}
