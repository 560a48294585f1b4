/*
 * Tests the channels that ChannelFactory builds, through the ChannelConfig interface: order under
 * SUSPEND, the special capacities, both drop policies, close, and the argument mask of
 * createChannelDefaults. dropped collects every element the handler gets and resumed every element
 * handed to a waiting receiver. Both lists belong to the test instance, so assertions on them
 * cover every channel made in that test.
 */
package channel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChannelFactoryTest {
    private final List<Object> dropped = new ArrayList<>();
    private final List<Object> resumed = new ArrayList<>();

    private ChannelConfig create(int capacity, BufferOverflow overflow) {
        // dropped::add serves as the UndeliveredHandler.
        return ChannelFactory.createChannel(capacity, overflow, dropped::add);
    }

    @Test
    public void carriesElementsInOrder() {
        ChannelConfig ch = create(2, BufferOverflow.SUSPEND);
        ch.send("a");
        ch.send("b");
        // Capacity 2 is full after a and b, so c waits as a sender.
        assertSame(ChannelConfig.SUSPENDED, ch.send("c"));
        assertEquals("a", ch.receive(resumed::add));
        assertEquals("b", ch.receive(resumed::add));
        // c comes last because the first receive moved it into the buffer behind b.
        assertEquals("c", ch.receive(resumed::add));
    }

    @Test
    public void specialCapacities() {
        // Capacity -2 selects the factory default of 64 slots, so send 65 is the first to suspend.
        ChannelConfig def = create(-2, BufferOverflow.SUSPEND);
        for (int i = 0; i < 64; i++) {
            assertEquals(Boolean.TRUE, def.send(i));
        }
        assertSame(ChannelConfig.SUSPENDED, def.send(64));

        // Capacity -1 keeps only the newest element: the new send replaces old, and old goes to
        // the handler.
        ChannelConfig conflated = create(-1, BufferOverflow.SUSPEND);
        conflated.send("old");
        conflated.send("new");
        assertEquals("new", conflated.receive(resumed::add));
        // Only old reaches the handler. new is received, not dropped.
        assertEquals(List.of("old"), dropped);

        // The conflated capacity cannot be combined with DROP_LATEST, so creation throws.
        assertThrows(IllegalArgumentException.class, () -> create(-1, BufferOverflow.DROP_LATEST));

        ChannelConfig rendezvous = create(0, BufferOverflow.SUSPEND);
        // Capacity 0: a receive with nothing sent waits, and the next send resumes it directly and
        // returns TRUE.
        assertSame(ChannelConfig.SUSPENDED, rendezvous.receive(resumed::add));
        assertEquals(Boolean.TRUE, rendezvous.send("x"));
        assertEquals(List.of("x"), resumed);
        // No receiver waits now, so y waits as a sender, and peek, which sees only the buffer,
        // returns null.
        assertSame(ChannelConfig.SUSPENDED, rendezvous.send("y"));
        assertNull(rendezvous.peek());

        // Integer.MAX_VALUE acts as unbounded, so 1000 sends never reach the DROP_LATEST policy.
        ChannelConfig unlimited = create(Integer.MAX_VALUE, BufferOverflow.DROP_LATEST);
        for (int i = 0; i < 1000; i++) {
            assertEquals(Boolean.TRUE, unlimited.send(i));
        }
    }

    @Test
    public void overflowPoliciesAndPeek() {
        ChannelConfig oldest = create(2, BufferOverflow.DROP_OLDEST);
        oldest.send(1);
        oldest.send(2);
        // 3 evicts 1, leaving 2 and 3, so both peek and receive give 2.
        oldest.send(3);
        assertEquals(2, oldest.peek());
        assertEquals(2, oldest.receive(resumed::add));
        ChannelConfig latest = create(1, BufferOverflow.DROP_LATEST);
        latest.send(4);
        // The single slot holds 4, so 5 itself is dropped and send reports FALSE.
        assertEquals(Boolean.FALSE, latest.send(5));
        assertEquals(4, latest.peek());
        // dropped is shared: 1 comes from DROP_OLDEST and 5 from DROP_LATEST.
        assertEquals(List.of(1, 5), dropped);
    }

    @Test
    public void closeRefusesLaterSends() {
        ChannelConfig ch = create(4, BufferOverflow.SUSPEND);
        // Only the first close reports a change.
        assertTrue(ch.close(null));
        assertFalse(ch.close(null));
        // A send after close returns CLOSED and also hands the element to the handler.
        assertSame(ChannelConfig.CLOSED, ch.send("late"));
        assertEquals(List.of("late"), dropped);
    }

    @Test
    public void defaultsMaskForcesArguments() {
        // Bit 1: capacity 0, so a send with no receiver waits.
        assertSame(ChannelConfig.SUSPENDED,
                ChannelFactory.createChannelDefaults(5, BufferOverflow.SUSPEND, dropped::add, 1, null).send("a"));
        // Bit 2: SUSPEND, so a full channel makes the sender wait instead of dropping.
        ChannelConfig suspend = ChannelFactory.createChannelDefaults(1, BufferOverflow.DROP_LATEST, dropped::add, 2, null);
        // The capacity of 1 is kept, so b fills the buffer and c, which DROP_LATEST would have
        // dropped, waits instead.
        suspend.send("b");
        assertSame(ChannelConfig.SUSPENDED, suspend.send("c"));
        // Bit 4: no handler, so the dropped element reaches nobody.
        ChannelConfig noHandler = ChannelFactory.createChannelDefaults(1, BufferOverflow.DROP_LATEST, dropped::add, 4, null);
        // d fills the one slot and e is dropped by DROP_LATEST. dropped::add was passed, but bit 4
        // discards it, so the list stays empty.
        noHandler.send("d");
        noHandler.send("e");
        assertTrue(dropped.isEmpty());
    }
}
