package com.intel.context.service.accesspolicy;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the XACML 3.0 policy of a permission request, in the form XACMLParser reads back: the
 * policy target names each resource, and one rule permits (or denies) the requester application,
 * certificate and user the access list's APIs.
 */
public class XACMLBuilder {

    private static final String NAMESPACE = "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17";
    private static final String STRING_EQUAL = "urn:oasis:names:tc:xacml:1.0:function:string-equal";
    private static final String STRING_TYPE = "http://www.w3.org/2001/XMLSchema#string";

    private static final String CATEGORY_RESOURCE = "urn:oasis:names:tc:xacml:3.0:attribute-category:resource";
    private static final String CATEGORY_CODEBASE = "urn:oasis:names:tc:xacml:1.0:subject-category:codebase";
    private static final String CATEGORY_SUBJECT = "urn:oasis:names:tc:xacml:1.0:subject-category:access-subject";
    private static final String CATEGORY_ACTION = "urn:oasis:names:tc:xacml:3.0:attribute-category:action";

    private static final String ID_CONTEXT = "urn:intel:cac:4.0:resource:context-id";
    private static final String ID_SUBJECT = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    private static final String ID_CERTIFICATE = "urn:intel:cac:4.0:signature:X509Certificate";
    private static final String ID_ACTION = "urn:oasis:names:tc:xacml:1.0:action:action-id";

    /**
     * The API values XACMLParser maps back: SUBSCRIPTION to read, HISTORICAL to create.
     */
    private static final String API_SUBSCRIPTION = "SUBSCRIPTION";
    private static final String API_HISTORICAL = "HISTORICAL";

    private final String policy;

    /**
     * @param policyId             the PolicyId
     * @param requesterUser        the user the rule applies to
     * @param permissions          the resources (their URIs are the keys) the policy targets
     * @param requesterApplication the package the rule applies to
     * @param requesterCertificate the certificate the rule applies to
     * @param accessList           "read" and/or "create"
     * @param isAccess             true permits, false denies
     */
    public XACMLBuilder(String policyId, String requesterUser, Map<String, AccessInterface> permissions,
            String requesterApplication, String requesterCertificate, List<String> accessList,
            boolean isAccess) {
        List<String> apis = new ArrayList<String>();
        for (String access : accessList) {
            if (PermissionParser.PERMISSION_READ.equals(access)) {
                apis.add(API_SUBSCRIPTION);
            } else if (PermissionParser.PERMISSION_CREATE.equals(access)) {
                apis.add(API_HISTORICAL);
            }
        }
        // without an API the rule still names the requester, in one AllOf with no action
        if (apis.isEmpty()) {
            apis.add(null);
        }
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        try {
            xml.setOutput(writer);
            xml.startDocument("UTF-8", null);
            xml.startTag(null, "Policy");
            xml.attribute(null, "xmlns", NAMESPACE);
            xml.attribute(null, "PolicyId", policyId);
            xml.startTag(null, "Target").startTag(null, "AnyOf");
            for (String resource : permissions.keySet()) {
                xml.startTag(null, "AllOf");
                match(xml, resource, CATEGORY_RESOURCE, ID_CONTEXT);
                xml.endTag(null, "AllOf");
            }
            xml.endTag(null, "AnyOf").endTag(null, "Target");
            xml.startTag(null, "Rule");
            xml.attribute(null, "RuleId", policyId + ":rule");
            xml.attribute(null, "Effect", isAccess ? "Permit" : "Deny");
            xml.startTag(null, "Target").startTag(null, "AnyOf");
            // one AllOf per API, each naming the whole requester, as XACMLParser keeps the last
            for (String api : apis) {
                xml.startTag(null, "AllOf");
                match(xml, requesterApplication, CATEGORY_CODEBASE, ID_SUBJECT);
                match(xml, requesterCertificate, CATEGORY_CODEBASE, ID_CERTIFICATE);
                match(xml, requesterUser, CATEGORY_SUBJECT, ID_SUBJECT);
                if (api != null) {
                    match(xml, api, CATEGORY_ACTION, ID_ACTION);
                }
                xml.endTag(null, "AllOf");
            }
            xml.endTag(null, "AnyOf").endTag(null, "Target");
            xml.endTag(null, "Rule");
            xml.endTag(null, "Policy");
            xml.endDocument();
        } catch (IOException e) {
            // a StringWriter does not fail
            throw new IllegalStateException(e);
        }
        policy = writer.toString();
    }

    /**
     * Writes a Match of value against the attribute; the value comes before the designator, as
     * XACMLParser needs.
     */
    private static void match(XmlSerializer xml, String value, String category, String attributeId)
            throws IOException {
        xml.startTag(null, "Match");
        xml.attribute(null, "MatchId", STRING_EQUAL);
        xml.startTag(null, "AttributeValue");
        xml.attribute(null, "DataType", STRING_TYPE);
        xml.text(value);
        xml.endTag(null, "AttributeValue");
        xml.startTag(null, "AttributeDesignator");
        xml.attribute(null, "Category", category);
        xml.attribute(null, "AttributeId", attributeId);
        xml.attribute(null, "DataType", STRING_TYPE);
        xml.attribute(null, "MustBePresent", "false");
        xml.endTag(null, "AttributeDesignator");
        xml.endTag(null, "Match");
    }

    /**
     * @return the XACML policy text
     */
    @Override
    public String toString() {
        return policy;
    }
}
