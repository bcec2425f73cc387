// The page of an experiment host: opens the host's session, draws its frames as SVG, and sends
// clicks and the run controls back to it.
(function () {
	var SVG = 'http://www.w3.org/2000/svg';
	var view = document.getElementById('view');
	var status = document.getElementById('status');
	var consoleView = document.getElementById('console');
	var api;
	var elements = {}; // the shapes by their ids: their group, type, attributes and drawing
	var fullFrame = true;

	function node(name, attributes, text) {
		var n = document.createElementNS(SVG, name);
		for (var k in attributes) {
			if (attributes[k] != null && attributes[k] !== 'null') {
				n.setAttribute(k, attributes[k]);
			}
		}
		if (text != null) {
			n.textContent = text;
		}
		return n;
	}

	function group(children) {
		var g = node('g', {});
		children.forEach(function (c) { g.appendChild(c); });
		return g;
	}

	function text(a, color) {
		var t = node('text', { fill: color, 'dominant-baseline': 'hanging' });
		String(a).split('\n').forEach(function (line, i) {
			t.appendChild(node('tspan', { x: 0, dy: i ? '1.2em' : 0 }, line));
		});
		return t;
	}

	function outline(a, more) {
		more.stroke = a['line-color'] || 'none';
		more['stroke-width'] = a['line-width'];
		more.fill = a['fill-color'] || 'none';
		return more;
	}

	// The model element icons of a presentable (static-info: a line per element, key:value|...)
	function primitives(a) {
		return group((a['static-info'] || '').split('\n').filter(Boolean).map(function (line) {
			var p = {};
			line.split('|').forEach(function (f) { var i = f.indexOf(':'); p[f.substring(0, i)] = f.substring(i + 1); });
			var icon = group([node('circle', { cx: 0, cy: 0, r: 5, fill: '#9cf', stroke: '#369' })]);
			if (p['show-label'] !== 'false') {
				icon.appendChild(node('text', { x: 8, y: 4, 'font-size': 11 }, p.name));
			}
			icon.setAttribute('transform', 'translate(' + (p.x || 0) + ',' + (p.y || 0) + ')');
			icon.setAttribute('data-index', p.index);
			return icon;
		}));
	}

	// The drawing of a shape, by its type and attributes, inside the shape's group
	function drawing(type, a) {
		switch (type) {
		case 'ShapeRectangle': return node('rect', outline(a, { width: a.width, height: a.height }));
		case 'ShapeOval': return node('ellipse', outline(a, { rx: a['radius-x'], ry: a['radius-y'] }));
		case 'ShapeArc': return group([node('path', { d: a['data-fill'], fill: a['fill-color'] || 'none' }),
			node('path', { d: a['data-stroke'], fill: 'none', stroke: a['line-color'] || 'none', 'stroke-width': a['line-width'] })]);
		case 'ShapeLine': return node('line', { x2: a.dx, y2: a.dy, stroke: a['line-color'] || 'none', 'stroke-width': a['line-width'] });
		case 'ShapeCurve': return node('path', outline(a, { d: a.d }));
		case 'ShapeText': return a.text ? text(a.text, a.color) : null;
		case 'ShapeButton': return group([node('rect', { width: a.width, height: a.height, rx: 3, fill: a.enabled === 'false' ? '#eee' : '#ddd', stroke: '#888' }),
			node('text', { x: a.width / 2, y: a.height / 2, 'text-anchor': 'middle', 'dominant-baseline': 'middle' }, a.text)]);
		case 'ShapeModelPrimitives': return primitives(a);
		case 'ShapeInspect': return group([node('rect', { width: 160, height: 20, fill: '#ff9', stroke: '#cc6' }),
			node('text', { x: 4, y: 14, 'font-size': 11 }, a.name + ': ' + a.info)]);
		case 'ShapeSVG': var g = node('g', {}); g.innerHTML = a.svg || ''; return g;
		default: return null;
		}
	}

	function draw(e) {
		var a = e.attributes;
		e.group.style.display = a.visible === 'false' ? 'none' : '';
		e.group.setAttribute('transform', 'translate(' + (a.x || 0) + ',' + (a.y || 0) + ') rotate(' + (a.rotation || 0) * 180 / Math.PI
			+ ') scale(' + (a['scale-x'] || 1) + ',' + (a['scale-y'] || 1) + ')');
		if (e.drawing) {
			e.group.removeChild(e.drawing);
		}
		e.drawing = drawing(e.type, a);
		if (e.drawing) {
			e.group.insertBefore(e.drawing, e.group.firstChild);
		}
	}

	function print(line, color) {
		var span = document.createElement('span');
		span.style.color = color || '';
		span.textContent = line + '\n';
		consoleView.appendChild(span);
		consoleView.scrollTop = consoleView.scrollHeight;
	}

	function execute(c) {
		var a = {};
		(c.names || []).forEach(function (name, i) { a[name] = c.values[i]; });
		var e = elements[c.id];
		if (c.type === 'C') {
			e = elements[c.id] = { type: a.type, attributes: a, group: node('g', { 'data-id': c.id }) };
			// after its previous sibling, else first in its parent (after the parent's drawing), else last
			var parent = elements[a.parent];
			var after = elements[a.after];
			(parent ? parent.group : view).insertBefore(e.group, after ? after.group.nextSibling
				: parent ? (parent.drawing ? parent.drawing.nextSibling : parent.group.firstChild) : null);
			draw(e);
		} else if (c.type === 'U' && e) {
			Object.assign(e.attributes, a);
			draw(e);
		} else if (c.type === 'D' && e) {
			e.group.remove();
			delete elements[c.id];
		} else if (c.type === 'N') {
			view.setAttribute('viewBox', a.x + ' ' + a.y + ' ' + a.width + ' ' + a.height);
		} else if (c.type === 'S') {
			document.title = a['experiment-name'] || document.title;
		} else if (c.type === 'M') {
			print((a.title ? a.title + ': ' : '') + a.text, a.type === 'error' ? 'red' : 'blue');
		} else if (c.type === 'W') {
			window.open(a.url);
		}
	}

	function show(frame) {
		if (frame.fullFrame) {
			view.textContent = '';
			elements = {};
		}
		(frame.commands || []).forEach(execute);
		(frame.consoleUpdate || []).forEach(function (item) { print(item.text, item.color); });
		status.textContent = frame.state + (frame.time >= 0 ? ', time ' + frame.time : '');
	}

	function poll() {
		fetch(api + '/frames?fullFrame=' + fullFrame, { cache: 'no-store' }).then(function (response) {
			if (response.status === 461) {
				status.textContent = 'The model is terminated';
				return;
			}
			return response.json().then(function (packet) {
				fullFrame = false;
				packet.frames.forEach(show);
				setTimeout(poll, 1000 / Math.max(packet.frameRate, 1));
			});
		}).catch(function (error) {
			status.textContent = String(error);
			fullFrame = true;
			setTimeout(poll, 1000);
		});
	}

	function post(path) {
		fetch(api + path, { method: 'POST' }).then(function (response) {
			if (!response.ok) {
				response.text().then(function (t) { print(response.status + ' ' + t, 'red'); });
			}
		});
	}

	// A click goes to the shape under it: a button is pressed, a model element's icon shows its
	// value, an inspect closes, any other shape gets the point in its own coordinates.
	view.addEventListener('click', function (event) {
		var target = event.target.closest('[data-id]');
		if (!target) {
			return;
		}
		var e = elements[target.getAttribute('data-id')];
		var value;
		if (e.type === 'ShapeButton') {
			value = 'click';
		} else if (e.type === 'ShapeModelPrimitives') {
			var icon = event.target.closest('[data-index]');
			value = icon && icon.getAttribute('data-index');
		} else if (e.type === 'ShapeInspect') {
			value = 'close';
		} else {
			var point = view.createSVGPoint();
			point.x = event.clientX;
			point.y = event.clientY;
			point = point.matrixTransform(target.getScreenCTM().inverse());
			value = point.x + ' ' + point.y;
		}
		if (value != null) {
			post('/action?id=' + target.getAttribute('data-id') + '&value=' + encodeURIComponent(value));
		}
	});

	document.querySelectorAll('[data-command]').forEach(function (button) {
		button.addEventListener('click', function () { post('/command?cmd=' + button.getAttribute('data-command')); });
	});
	document.getElementById('speed').addEventListener('change', function (event) {
		post('/command?cmd=setspeed&parameters=' + encodeURIComponent(event.target.value));
	});

	fetch('api/session').then(function (response) { return response.text(); }).then(function (session) {
		api = 'api/' + session;
		poll();
	});
})();
