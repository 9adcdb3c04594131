package me.galmevan.core.clusterws.model;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import java.util.Collections;
import org.junit.Test;

public class AckMessageJsonTest {

    @Test
    public void serverIdsComeFromTheDollarIdKey() throws Exception {
        Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();

        AckMessage ack = moshi.adapter(AckMessage.class).fromJson(
                "{\"type\":\"ack\",\"id\":[\"local-1\"],\"$id\":[\"server-9\"],\"timestamp\":42}");

        assertEquals(Collections.singletonList("local-1"), ack.getId());
        assertEquals(Collections.singletonList("server-9"), ack.getServerID());
        assertEquals(42L, ack.getTimestamp());
    }
}
