// Stand-in for the business's server (not this project's code, and not to be had here): it serves its data
// file, keeps what is posted to it and the orders that pass through it, and relays the sync events to every
// connected device, the sender included. REST and socket.io share one port, whose address is the restaurant_website setting.
// Usage: node server.js [port, 0 for any] [data file]; prints "listening <port>" once it answers.
const http = require('http');
const fs = require('fs');
const path = require('path');
const querystring = require('querystring');
const { Server } = require('socket.io');

const data = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'data.json'), 'utf8'));
let nextOrderId = 1000;

function keepTable(table) {
  for (const floor of data.floors) {
    const index = floor.tables.findIndex((t) => t.id === table.id);
    if (index !== -1) floor.tables[index] = { ...table, floor_id: floor.id };
  }
}

function keepOrder(order) {
  if (!order.id) order.id = String(nextOrderId++);
  if (!order.updated_at) order.updated_at = new Date().toISOString();
  const index = data.orders.findIndex((o) => o.unique_id === order.unique_id);
  if (index === -1) data.orders.push(order);
  else data.orders[index] = order;
  return order;
}

function findOrder(id) {
  return data.orders.find((o) => o.id === id || o.unique_id === id);
}

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body === undefined ? {} : body));
}

const routes = [
  ['POST', /^\/login$/, (form) => {
    const user = data.users.find((u) => u.username === form.username && u.password === form.password);
    if (!user) return [400, { message: 'Invalid username or password' }];
    const { permissions, ...loggedInUser } = user;
    return [200, { ...data.business, user: loggedInUser, permissions, floors: data.floors }];
  }],
  ['GET', /^\/floors\/([^/]+)$/, (form, id) => {
    const floor = data.floors.find((f) => f.id === id);
    return floor ? [200, floor] : [404, { message: 'No such floor' }];
  }],
  ['POST', /^\/tables\/status\/bulk$/, (form) => {
    JSON.parse(form.tables || '[]').forEach(keepTable);
    return [200, {}];
  }],
  ['GET', /^\/orders\/?$/, () => [200, data.orders]],
  ['GET', /^\/orders\/([^/]+)$/, (form, id) => {
    const order = findOrder(id);
    return order ? [200, order] : [404, { message: 'No such order' }];
  }],
  ['GET', /^\/reports\/(full|z|products|categories)$/, (form, name) => [200, data.reports[name === 'z' ? 'full' : name]]],
  ['GET', /^\/online-orders\/?$/, () => [200, data.online_orders]],
  ['POST', /^\/online-orders\/([^/]+)\/status$/, (form, id) => {
    const order = data.online_orders.find((o) => o.id === id);
    if (!order) return [404, { message: 'No such order' }];
    order.status = form.status;
    return [200, order];
  }],
  ['GET', /^\/reservations\/?$/, () => [200, data.reservations]],
  ['POST', /^\/reservations\/([^/]+)\/status$/, (form, id) => {
    const reservation = data.reservations.find((r) => r.id === id);
    if (!reservation) return [404, { message: 'No such reservation' }];
    reservation.reservation_status = form.reservation_status;
    return [200, reservation];
  }],
];

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const form = { ...Object.fromEntries(url.searchParams), ...querystring.parse(body) };
    for (const [method, pattern, handle] of routes) {
      const match = req.method === method && url.pathname.match(pattern);
      if (match) return send(res, ...handle(form, ...match.slice(1).map(decodeURIComponent)));
    }
    send(res, 404, { message: 'Not found' });
  });
});

const io = new Server(server);
io.on('connection', (socket) => {
  socket.on('createOrder', (order) => {
    io.emit('createOrder', keepOrder(order));
  });
  socket.on('updateTable', (table) => {
    keepTable(table);
    io.emit('updateTable', table);
  });
  socket.on('updateOrderStatus', (update) => {
    const order = findOrder(update.unique_id);
    if (order) Object.assign(order, { order_status: update.order_status, order_status_id: update.order_status_id });
    if (update.table) keepTable(typeof update.table === 'string' ? JSON.parse(update.table) : update.table);
    io.emit('updateOrderStatus', update);
  });
  socket.on('deleteOrder', (uniqueId) => {
    data.orders = data.orders.filter((o) => o.unique_id !== uniqueId);
    io.emit('deleteOrder', uniqueId);
  });
});

server.listen(Number(process.argv[2] || 8080), 'localhost', () => {
  const port = server.address().port;
  data.business.settings.find((s) => s.name === 'restaurant_website').value = `http://localhost:${port}`;
  console.log(`listening ${port}`);
});
