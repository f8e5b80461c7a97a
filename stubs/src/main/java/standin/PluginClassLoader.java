// Stand-in server (not a Bukkit type): the class loader of one plug-in; it also sees the classes of the plug-ins it depends on.
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.List;

final class PluginClassLoader extends URLClassLoader {
    private final List<PluginClassLoader> dependencies;

    PluginClassLoader(URL source, ClassLoader parent, List<PluginClassLoader> dependencies) {
        super(new URL[]{source}, parent);
        this.dependencies = dependencies;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException notOwn) {
            for (PluginClassLoader dependency : dependencies) {
                try {
                    return dependency.loadClass(name);
                } catch (ClassNotFoundException ignored) {
                }
            }
            throw notOwn;
        }
    }

    // Resources come from the plug-in's own jar or folder only, as on the server.
    @Override
    public URL getResource(String name) {
        return findResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return findResources(name);
    }
}
