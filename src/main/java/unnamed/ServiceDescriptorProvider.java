/*
 * Provider that reports ServiceDescriptor as its descriptor type and builds a new
 * ServiceDescriptorImpl on each createInstance call. The implementation's constructor ignores the
 * registration it receives, and the static block only looks up a logger when the class loads.
 */
package unnamed;

import java.util.logging.Logger;

public final class ServiceDescriptorProvider implements ServiceProvider {

    public static final class ServiceDescriptorImpl implements ServiceDescriptor {

        public ServiceDescriptorImpl(ServiceFactory2<ServiceDescriptor> factoryRegistration) {
        }

    }

    public ServiceDescriptorProvider() {
    }

    @Override
    public final Class<ServiceDescriptor> getDescriptorClass() {
        return ServiceDescriptor.class;
    }

    @Override
    public final Object createInstance(ServiceFactory2 serviceRegistration) {
        return new ServiceDescriptorImpl(serviceRegistration);
    }

    static {
        Logger.getLogger(ServiceDescriptorProvider.class.getName());
    }
}
