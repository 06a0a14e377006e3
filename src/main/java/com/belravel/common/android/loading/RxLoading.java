package com.belravel.common.android.loading;

import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * The shared step of the Rx loading screens: GET the URL, parse the XML into a {@link Node} and
 * build the data object from it through its {@code (Node)} constructor.
 */
final class RxLoading {

    private RxLoading() {
    }

    static <T> T load(String url, Map<String, String> headers, Class<T> clazz) throws IOException, ReflectiveOperationException {
        Node node = NodeFactory.nodeFromString(OkConnectionFactory.fetchString(url, headers));
        Constructor<T> constructor = clazz.getDeclaredConstructor(Node.class);
        constructor.setAccessible(true);
        return constructor.newInstance(node);
    }
}
