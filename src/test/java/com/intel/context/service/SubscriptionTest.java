/*
 * Registers a fake spatial.location source with the publisher interface and subscribes an observer
 * through CACHelper. It then publishes one item through the publisher handed to the source and
 * unsubscribes. The source keeps that publisher in mPublisher on activation and clears it on
 * deactivation, so the test can publish through it and then see that removing the subscription
 * deactivated the source.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.intel.awareness.plugin.CACHelper;
import com.intel.context.example.ContextFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /** The publisher a context source of spatial.location was activated with, null once deactivated. */
    private ISourcePublisherBinder mPublisher;
    /**
     * Collects the values of the items the observer receives.
     */
    private final List<String> mReceived = new ArrayList<String>();

    @Test
    public void publishedItemReachesTheSubscriberUntilItUnsubscribes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextFramework.install(app);
        final Accessor accessor = CACHelper.newAccessor(app);
        final ISourceAccess source = new ISourceAccess.Stub() {
            public boolean ActivateContext(SubscriptionTuplet tuplet, DataSetIdent dataSet,
                    ISourcePublisherBinder publisher, CFExceptionContainer error) {
                // Subscribing activates this source and hands it the publisher binder that the
                // test publishes through.
                mPublisher = publisher;
                return true;
            }

            public boolean DeactivateContext(DataSetIdent dataSet, CFExceptionContainer error) {
                mPublisher = null;
                return true;
            }

            public void init(ISourceEngineAccessBinder engine) {
            }

            public boolean FinalizeSource() {
                return true;
            }

            public void UpdateContext() {
            }
        };
        // One Syncer is shared by the status callback and by the add and remove helpers.
        final CACHelper.Syncer syncer = new CACHelper.Syncer();
        final ItemObserver observer = new ItemObserver() {
            public void subscriptionStatus(DataSetIdent ident, CFSubscriptionState state) {
                // Forwards subscription state changes to CACHelper with the shared syncer.
                CACHelper.subscriptionStatus(ident, state, syncer);
            }

            public void itemReceived(Item item) {
                mReceived.add(item.getValue());
            }
        };
        // Registering, subscribing, publishing and unsubscribing all run in one offMainThread
        // call.
        ContextFramework.offMainThread(() -> {
            accessor.getPublisherInterface().RegisterContextSource("spatial.location", source);
            Subscription subscription = accessor.getSubscriptionInterface();
            DataSetIdent ident = CACHelper.addItemObserver(subscription, observer,
                    new SubscriptionTuplet("spatial.location", true, ""), syncer);
            // Idents are equal only with the same bytes, whatever their length.
            byte[] other = ident.getValue().clone();
            // Changing the last byte gives an ident of the same length that differs in content.
            other[other.length - 1]++;
            assertEquals(ident, new DataSetIdent(ident.getValue()));
            assertFalse(ident.equals(new DataSetIdent(other)));
            // A one-byte array differs in length as well.
            assertFalse(ident.equals(new DataSetIdent(new byte[] {1})));
            assertFalse(ident.equals(null));
            new SourcePublisher(mPublisher).publishContextUpdate(ident, new Item("{\"latitude\":45.5}"));
            assertTrue(CACHelper.removeItemObserver(subscription, observer, ident, syncer));
            assertTrue(syncer.isRemoveSucceed());
            // A second remove for the same ident returns false.
            assertFalse(CACHelper.removeItemObserver(subscription, observer, ident, syncer));
            return null;
        });
        // Exactly the one published item reached the observer.
        assertEquals(Collections.singletonList("{\"latitude\":45.5}"), mReceived);
        // Unsubscribing deactivated the source, which cleared the publisher.
        assertNull(mPublisher);
    }
}
