/*
 * yields a Result2 from the input's source when used as a provider, and as a builder wires a
 * Container from the same ModuleInput, which must be set before build runs. build makes one
 * Module, layers Factory objects keyed by mode numbers 0 to 4 on it, joins them through
 * ProviderFactory2, TimerWrapper and EventLogger, wraps most of them with Providers.cached, and
 * stores selected ones on the container.
 */
package app.core;

public final class DependencyProvider implements Provider {
   public ModuleInput input;

   @Override
   public final Object get() {
      Result2 result = Result2.from(this.input.source);
      // a null from Result2.from becomes a NullPointerException instead of being returned.
      if (result == null) {
         throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      }
      return result;
   }

   public final Container build() {
      ModuleInput input = this.input;
      if (input == null) {
         throw new IllegalStateException(String.valueOf(ModuleInput.class.getCanonicalName()).concat(" must be set"));
      }
      Container container = new Container();
      Module module = new Module(input);
      container.module = module;
      container.modeTwoProvider = Providers.cached(new Factory(module, 2));
      DependencyProvider resultProvider = new DependencyProvider();
      resultProvider.input = input;
      container.resultProvider = Providers.cached(resultProvider);
      Provider moduleForFour = (Provider) container.module;
      container.modeFourProvider = Providers.cached(new Factory(moduleForFour, 4));
      Provider moduleForThree = (Provider) container.module;
      // the mode 3 provider is not stored on the container and is reached only through the
      // combined provider.
      Provider modeThreeProvider = Providers.cached(new Factory(moduleForThree, 3));
      Provider modeTwoProvider = (Provider) container.modeTwoProvider;
      Provider cachedResultProvider = (Provider) container.resultProvider;
      Provider modeFourProvider = (Provider) container.modeFourProvider;
      container.combinedProvider = Providers.cached(new ProviderFactory2(modeTwoProvider, cachedResultProvider, modeFourProvider, modeThreeProvider, 1));
      Provider moduleForOne = (Provider) container.module;
      Provider modeOneProvider = Providers.cached(new Factory(moduleForOne, 1));
      container.modeOneProvider = modeOneProvider;
      // unlike the others, the mode 0 factory wraps the cached mode 1 provider rather than the
      // module, and is not cached itself.
      Factory modeZeroFactory = new Factory(modeOneProvider, 0);
      Provider moduleProvider = (Provider) container.module;
      Provider modeFour = (Provider) container.modeFourProvider;
      Provider moduleCombinedProvider = Providers.cached(new ProviderFactory2(moduleProvider, modeOneProvider, modeFour, modeZeroFactory, 0));
      Provider combinedProvider = (Provider) container.combinedProvider;
      Provider modeOne = (Provider) container.modeOneProvider;
      Provider timerProvider = Providers.cached(new TimerWrapper(combinedProvider, moduleCombinedProvider, modeOne));
      container.loggerProvider = Providers.cached(new EventLogger(21, input, timerProvider));
      return container;
   }
}
